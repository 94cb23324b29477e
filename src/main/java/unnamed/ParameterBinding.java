package unnamed;

import ralbedor.plugins.PluginInfo;

/**
 * A plug-in's parameter or meter together with the plug-in's description of it.
 */
public final class ParameterBinding {
	public final Parameter parameter;
	public final PluginInfo.ParameterInfo info;

	public ParameterBinding(Parameter parameter, PluginInfo.ParameterInfo info) {
		this.parameter = parameter;
		this.info = info;
	}
}
