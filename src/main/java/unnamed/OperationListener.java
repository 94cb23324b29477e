package unnamed; public class OperationListener {}
