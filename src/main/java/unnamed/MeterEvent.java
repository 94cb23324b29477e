package unnamed; public class MeterEvent {}
