package unnamed; public class MeterModule {}
