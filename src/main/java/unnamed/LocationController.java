package unnamed; public class LocationController {}
