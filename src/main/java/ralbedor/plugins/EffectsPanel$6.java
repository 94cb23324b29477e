package ralbedor.plugins;

/**
 * Told by an InsertEffectDialog about the effect it inserted; posted is whether the effect is to
 * be shown after creation.
 */
public abstract class EffectsPanel$6
{
   public abstract void effectInserted(Effect eff, boolean posted);
}
