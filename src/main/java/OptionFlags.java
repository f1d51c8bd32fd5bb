/**
 * Holds one public on/off flag that starts false.
 */
public final class OptionFlags {
	public boolean enabled;
	public OptionFlags(WoFApp app) {
		this.enabled = false;
	}
}
