package unnamed; public class DitherOption {}
