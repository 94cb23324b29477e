package unnamed; public class ApplyController {}
