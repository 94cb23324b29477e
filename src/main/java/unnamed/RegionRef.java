package unnamed;

/**
 * Holds a region while an edit takes it out of its file's region table and puts it back.
 */
public final class RegionRef
{
	private final AudioRegion region;

	public RegionRef(AudioRegion region)
	{
		this.region = region;
	}

	public final AudioRegion getRegion()
	{
		return region;
	}

	/**
	 * Takes the region out of its file's table and returns what the table held under its name.
	 */
	public final AudioRegion removeRegion()
	{
		return (AudioRegion) region.file.regions.remove(region.name);
	}

	/**
	 * Puts the region back into its file's table.
	 */
	public final AudioRegion createRegion()
	{
		region.file.regions.put(region.name, region);
		return region;
	}
}
