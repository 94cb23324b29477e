package unnamed;

/**
 * What a Trim Down works on: the selection, the ripple menu, and whether a single-track
 * selection follows the trimmed start and end.
 */
public final class TrimSource
{
	public final Selection selection;
	public final MenuFactory menus;
	public final boolean trimStart, trimEnd;

	public TrimSource(Selection selection, MenuFactory menus, boolean trimStart, boolean trimEnd)
	{
		this.selection = selection;
		this.menus = menus;
		this.trimStart = trimStart;
		this.trimEnd = trimEnd;
	}
}
