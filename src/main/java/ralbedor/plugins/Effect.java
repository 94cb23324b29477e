/*
 * Effect holds one processing stage in a track's effects list: an engine name, a GUI class name,
 * an ordered list of automated parameters, and meter parameters registered with the audio engine.
 * It is filled from a saved XML element by the element constructor, from defaults by setToDefault,
 * or as the track's output stage by setupOutput, and getXMLElement writes back the form the
 * element constructor reads. For sends and the output stage, one parameter holds a track index.
 * The effect listens to that parameter, and parameterChanged maps the index to outputVoice. GUI
 * classes are loaded by the name in guiName, and the first one built successfully is cached.
 */
package ralbedor.plugins;

import java.awt.Color;
import java.util.Iterator;

import org.jdom.Element;

import unnamed.AutomatedParameter;
import unnamed.ComponentHelp;
import unnamed.Command;
import unnamed.DoubleParameter;
import unnamed.EffectsList;
import unnamed.MonitoredList;
import unnamed.MovieEdit;
import unnamed.Parameter;
import unnamed.ParameterChangeEvent;
import unnamed.ParameterListener;
import unnamed.Track2;
import unnamed.TransportSession;
import unnamed.UserError;

import ralbedor.Wavelette;

public class Effect implements ParameterListener
{
	public final MonitoredList parameters;
	/**
	 * Sentinel for an output index at or past the end of the track list; updateOutputIndexEdit
	 * compares against it by identity and creates no edit for it.
	 */
	private final static Track2 unsetVoice=
		new Track2("unset",Track2.NOT_SET);

	/**An effect can have meter parameters*/
	public final MonitoredList meterParameters;

	/**Flag to indicate if effect is the track's output. */
	public boolean outputFlag=false;

	/**Destination for the effect */
	private Track2 outputVoice=null;

	/**
	 * guiName decides the effect kind (Send, SendPan, PluginEffect, Output) and which GUI class is
	 * loaded; aeName is written back as the AEName attribute.
	 */
	public String aeName,guiName;
	public final EffectsList effectsList;
	
	/**For use by plugin effects that need to store information, this is that information
	 * formatted as a JDOM Element */
	public Element specificInfo=null;
	
	/**Plugin information for this effect, if any. */
	private PluginInfo pluginInfo=null;
	
	/**Lazily created GUI instance, see getCachedEffectGui. */
	private EffectGui cachedGui=null;
	
	/**
	 * Leaves both names null and both lists empty; the isOldSend, isNewSend and isPlugin checks
	 * return false until setToDefault or setupOutput fills the names.
	 */
	public Effect(EffectsList effectsList)
	{
		this.guiName=null;
		this.aeName=null;
		parameters=new MonitoredList();
		meterParameters=new MonitoredList();
		this.effectsList=effectsList;
	}

	/**
	 * Throws UserError when GUIName or AEName is missing or empty, before any parameter is built.
	 */
	public Effect(EffectsList effectsList,Element effectElement)
		throws UserError
	{
		Element child;
		this.effectsList=effectsList;
		guiName=effectElement.getAttributeValue("GUIName");
		if ((guiName==null)||(guiName.length()==0))
			throw new UserError(53,
				"Missing GUIName attribute in Effect.");
		aeName=effectElement.getAttributeValue("AEName");
		if ((aeName==null)||(aeName.length()==0))
			throw new UserError(53,
				"Missing AEName attribute in Effect.");
		parameters=new MonitoredList();
		meterParameters=new MonitoredList();
		outputFlag=false;

		// Position of the owning track, passed to each parameter's attach together with
		// effectsList.size() and the parameter's own position.
		int trackIndex=Wavelette.trackList.indexOf(
			effectsList.owner);

		// A qualified name such as "x.Output" collapses to "Output", so outputFlag and isOutput
		// match both forms.
		if (guiName.endsWith(".Output")) this.guiName="Output";
		
		outputFlag=guiName.equals("Output");

		// Only the first child of EffectSpecificInfo is kept, and it is cloned so the stored
		// element has no parent in the source document.
		if ((effectElement.getChild("EffectSpecificInfo")!=null)&&
			(!(child=effectElement.getChild("EffectSpecificInfo")).getChildren().isEmpty()))
		{
			specificInfo=(Element)(((Element)child.getChildren().get(0))).clone();
		}
		pluginInfo=EffectGui.getPluginInfo(guiName,specificInfo,null);
		if (pluginInfo!=null)
			pluginInfo.effect=this;
		int i;
		Iterator effectIterator=effectElement.getChildren("Parameter").iterator();
		// The i-th saved Parameter child is paired with ParameterInfo i, so saved parameters must
		// be in index order; i is left at the number of saved children.
		for (i=0;effectIterator.hasNext();i++)
		{
			ParameterInfo pi=EffectGui.getParameterInfo(guiName,
				i,effectsList.owner.channels,
				null,parameters,specificInfo);
			AutomatedParameter ap=new AutomatedParameter(
				(Element)(effectIterator.next()),Wavelette.session,pi);
			ap.attach(
				trackIndex,effectsList.size(),parameters.size(),this);
			parameters.add(ap);
		}
		
		// Non-output effects are padded with default parameters up to the defined count; for
		// example, 3 saved of 5 defined adds indices 3 and 4, and nothing is added when the saved
		// count is already at or above the defined count.
		if (!isOutput())
		{
			int defaultCount=EffectGui.getParameterCount(guiName,
				effectsList.owner.channels,
				null);
			for (;i<defaultCount;i++)
			{
				ParameterInfo pi=EffectGui.getParameterInfo(guiName,
					i,effectsList.owner.channels,
					null,parameters,specificInfo);
				AutomatedParameter ap=new AutomatedParameter(
					Wavelette.session,pi);
				ap.attach(trackIndex,effectsList.size(),parameters.size(),this);
				parameters.add(ap);
			}
		}

		// Each meter starts at 0 and is handed to the audio engine, which presumably writes levels
		// into it; the output stage gets no meters.
		if (!this.outputFlag)
		{
			int meterParameterCount=EffectGui.getNumberOfMeterParameters(guiName,effectsList.owner.channels,this);
			for (i=0;i<meterParameterCount;i++)
			{
				DoubleParameter meterParam;
				meterParameters.add(meterParam=new DoubleParameter(0));
				Wavelette.audioEngine.addMeter(meterParam);
			}
		}
		
		// The output-selecting parameter is the last one for Send, the SendPan-defined index for
		// SendPan, and the first for Output. The effect listens to it and calls parameterChanged
		// once, so outputVoice reflects the loaded value immediately. The Send branch needs at
		// least one parameter.
		if (isOldSend())
		{
			Parameter p=(Parameter)parameters.get(parameters.size()-1);
			p.addListener(this);
			this.parameterChanged(new ParameterChangeEvent(p,0,0,false));
		}
		else if (isNewSend())
		{
			Parameter p=(Parameter)parameters.get(SendPan.getOutputToIndex(effectsList.owner.channels));
			p.addListener(this);
			this.parameterChanged(new ParameterChangeEvent(p,0,0,false));
		}
		else if (this.outputFlag)
		{
			Parameter p=(Parameter)parameters.get(0);
			p.addListener(this);
			this.parameterChanged(new ParameterChangeEvent(p,0,0,false));
		}

		// Runs last, after all parameters and meters exist.
		EffectGui.initializeEffect(guiName,this,effectsList.owner.channels);
	}

	/**
	 * The GUI is built with layout 0 and no help. If loading or instantiation fails, the method
	 * returns null, and cachedGui stays null, so the next call tries again.
	 */
	public EffectGui getCachedEffectGui()
	{
		if (cachedGui==null)
		{
			try
			{
				cachedGui=this.createEffectGui(
					0,null);
			}
			catch(ClassNotFoundException cnfe){}
			catch(InstantiationException ie){}
			catch(IllegalAccessException iae){}
		}
		return cachedGui;
	}
	
	/**
	 * The name is chosen in this order: "Output" for the output stage, then the GUI's name, then
	 * the last element of the AEName's menu path (for example {"Filters","Low Pass"} gives "Low
	 * Pass"), and finally the AEName itself after a warning.
	 */
	public String getDisplayName()
	{
		EffectGui gui;
		if (this.isOutput()) return "Output";
		
		gui=this.getCachedEffectGui();
		if (gui==null)
		{
			try
			{
				String []menuPath=EffectGui.getMenuPath(this.getAEName());
				return menuPath[menuPath.length-1];
			}
			catch(UserError ue) 
			{
				System.out.println("WARNING: Trouble getting a reasonable name "+
					"for effect. Using: "+this.getAEName());
			}
			return this.getAEName();
		}
		else
			return gui.getName();
	}
	
	public MonitoredList getParameters()
	{	
		return parameters;
	}
	
	/**Checks all parameters for automation. */
	public boolean hasAutomatedParam() 
	{
	
		// Scans from the last parameter down and stops at the first automated one; an empty list
		// gives false.
		for ( int i=parameters.size()-1; i>=0; i-- ) {
			
			if ( this.getParameter(i).isAutomated() ) return true;
		
		}
		
		return false;
		
	}
	
	
	public MonitoredList getMeterParameters()
	{	
		return meterParameters;
	}	
	
	public AutomatedParameter getParameter(int index)
	{
		return (AutomatedParameter)(parameters.get(index));
	}
	
	public DoubleParameter getMeterParameter(int index)
	{
		return (DoubleParameter)(meterParameters.get(index));
	}
	
	public boolean isOutput()
	{
		return outputFlag;
	}
	
	/**
	 * Recomputes first, so the result follows the current parameter value: null for index -1,
	 * unsetVoice for an index past the track list, otherwise that track.
	 */
	public Track2 getOutputVoice()
	{
		this.updateOutput();
		return outputVoice;
	}

	/**
	 * Reads the same parameter that updateOutput uses; every other kind of effect falls through to
	 * parameter 0.
	 */
	public int getOutputVoiceIndex()
	{
		this.updateOutput();
		if (isOldSend())
			return getParameter(parameters.size()-1).asInt(0);
		if (isNewSend())
			return getParameter(
				SendPan.getOutputToIndex(effectsList.owner.channels)).asInt(0);
		return getParameter(0).asInt(0);
	}

	public String getGUIName()
	{
		return guiName;
	}
	
	/**
	 * "ralbedor.plugins.Send" gives "Send"; a name with no dot is returned whole.
	 */
	public String getGUINameEnd()
	{
		if (guiName.indexOf('.')==-1) return guiName;
		return guiName.substring(
			guiName.lastIndexOf('.')+1);
	}
	
	public PluginInfo getPluginInfo()
	{
		return pluginInfo;
	}
	
	/**
	 * Null without plugin info; otherwise the array held by the plugin info, not a copy.
	 */
	public byte [] getClassInfoString()
	{
		return pluginInfo!=null?
			pluginInfo.classInfoData:
			null;
	}
	
	public byte [] getPluginIdentifier()
	{
		return pluginInfo==null? null:
			pluginInfo.identifier;
	}
	
	public String getAEName()
	{
		return aeName;
	}
	
	public EffectsList getEffectsList()
	{
		return effectsList;
	}
	
	/**
	 * Writes the same attributes and children the element constructor reads, with parameters in
	 * index order. A plug-in effect's specific information is its description as it is now.
	 */
	public Element getXMLElement()
	{
		Element e;
		Element clonedElement;
		// The plugin's current description takes precedence over the stored specificInfo.
		Element info=pluginInfo!=null?pluginInfo.getXMLElement():specificInfo;
		e=new Element("Effect");
		e.setAttribute("AEName",aeName);
		e.setAttribute("GUIName",guiName);
		if (info!=null)
		{
			clonedElement=new Element("EffectSpecificInfo");
			// The clone keeps the stored element out of the new document, since a JDOM element can
			// have only one parent.
			clonedElement.addContent(
				(Element)(info.clone()));
			e.addContent(clonedElement);
		}
		// Index order matters because the element constructor pairs the i-th Parameter child with
		// ParameterInfo i.
		for(int i=0;i<parameters.size();i++)
			e.addContent(
				getParameter(i).toElement(i));
		return e;
	}
	
	public String toString()
	{
		String s;
		int i;
		// For example, "reverb Reverb 0.5 1" is the two names followed by each parameter's value
		// at 0.
		s=aeName+" "+guiName;
		for(i=0;i<parameters.size();i++)
		{
			s+=" "+((Parameter)parameters.get(i)).getValue(0);
		}
		return s;
	}

	/**
	 * Reads only the source parameter's value. With 3 tracks, -1 gives null, 1 gives the second
	 * track, and 5 gives unsetVoice. While the owner's session is suspended, the event is ignored
	 * and outputVoice keeps its old value.
	 */
	public void parameterChanged(ParameterChangeEvent ev)
	{
		Track2 owner=effectsList.owner;
		if (owner.session.suspended) {}
		else
		{
			int outputIndex=ev.source.asInt(0);
			if (outputIndex==-1)
				outputVoice=null;
			else if (outputIndex>=Wavelette.trackList.size())
				outputVoice=unsetVoice;
			else
				outputVoice=(Track2)Wavelette.trackList.get(outputIndex);
		}
	}
	
	/**
	 * Instantiates the class through its no-argument constructor, then calls setup to bind it to
	 * this effect.
	 */
	public EffectGui createEffectGui(int layoutOption,ComponentHelp help)
		throws ClassNotFoundException,
			InstantiationException, 
			IllegalAccessException
	{
		EffectGui eg=(EffectGui) (getEffectGuiClass().newInstance());
		eg.setup(this,layoutOption,help);
		return eg;
	}
	
	/**
	 * Unqualified names are resolved in this package: "Send" loads "ralbedor.plugins.Send".
	 */
	public Class getEffectGuiClass() throws ClassNotFoundException
	{
		// A dotted name is loaded exactly as given, through the system class loader.
		String className=guiName;
		if (className.indexOf('.')==-1)
			className="ralbedor.plugins."+className;
		return ClassLoader.getSystemClassLoader().loadClass(className);
	}
	
	public 
	Class getEffectGuiClassNoException()
	{
		// The output stage has no GUI class, so it returns null without trying; a missing class is
		// reported on standard output and also gives null.
		if (guiName.equals("Output")||guiName.endsWith(".Output"))
			return null;
		try
		{
			return getEffectGuiClass();
		}
		catch(ClassNotFoundException cnfe)
		{
			System.out.println("WARNING: Class not found for "+
				this.getGUIName()+".");
		}
		return null;
	}
	
	/**
	 * Re-runs parameterChanged with the output-selecting parameter, in the same order as the
	 * constructor, so outputVoice matches its value; other effects are left unchanged.
	 */
	public void updateOutput()
	{

		if (isOldSend())
		{
			Parameter p=(Parameter)parameters.get(parameters.size()-1);
			parameterChanged(new ParameterChangeEvent(
				p,0,0,false));
		}
		else if (isNewSend())
		{
			Parameter p=(Parameter)parameters.get(
				SendPan.getOutputToIndex(effectsList.owner.channels));
			parameterChanged(new ParameterChangeEvent(
				p,0,0,false));
		}
		else if (isOutput())
		{
			Parameter p=(Parameter)parameters.get(0);
			parameterChanged(new ParameterChangeEvent(
				p,0,0,false));

		}


	}

 	/**
 	 * Prints each track and its destination for debugging; a null output voice is shown as "Main
 	 * Out".
 	 */
 	public  static void printTrackOutputPointerData(String  watchPoint){					 
		//track pointers
		int i;
		Track2 t;
		System.out.println("-----------------"+ watchPoint + "-----------------::::");	
	
		for (i=0;i< TransportSession.getTracks().size();i++){
			
			t=TransportSession.getTrack(i);
			System.out.println( "v: "+ t.name);
			if (t.getOutputVoice2() == null) System.out.println("      Outputs To: Main Out"); 
			else System.out.println("      Outputs To: " + t.getOutputVoice2().name);
			
		}	
				System.out.println("-----------------"+ watchPoint + "-----------------");	
	}

	/**
	 * Builds an edit setting the output parameter to outputVoice's current position in the track
	 * list, so a moved track is recorded at its new index. Returns null for effects that are
	 * neither sends nor output stages, and when outputVoice is unsetVoice.
	 */
	public MovieEdit updateOutputIndexEdit()
	{
		Command c=null;
		AutomatedParameter p;
		if (isOutput())
			p=this.getParameter(0); //output effect
		else if (isOldSend())
			p=this.getParameter(parameters.size()-1);
		else if (isNewSend())
			p=this.getParameter(
				SendPan.getOutputToIndex(effectsList.owner.channels));
		else
			return null;
			
		if (outputVoice!=unsetVoice)
			c=p.createEdit(
				TransportSession.getTracks().indexOf(outputVoice));
		return c;
	}
	
	/**
	 * True for "Send" or any name ending in ".Send"; "SendPan" does not match, so isOldSend and
	 * isNewSend never both hold for a name.
	 */
	public boolean isOldSend()
	{
		if (guiName==null) return false;
		if (guiName.equals("Send")) return true;
		if (guiName.endsWith(".Send")) return true;
		return false;
	}

	public boolean isNewSend()
	{
		if (guiName==null) return false;
		if (guiName.equals("SendPan")) return true;
		if (guiName.endsWith(".SendPan")) return true;
		return false;
	}
	
	public boolean isPlugin()
	{
		if (guiName==null) return false;
		if (guiName.equals("PluginEffect")) return true;
		if (guiName.endsWith(".PluginEffect")) return true;
		return false;
	}
	
	/**
	 * Rebuilds from a GUI class: both lists are cleared, guiName becomes the class's full name,
	 * and every parameter takes its default value. Without an effects list, the track index is -1,
	 * the session mode serves as the channel count, and the effect index is 0. Unlike the element
	 * constructor, meters are added for every kind.
	 */
	public void setToDefault(Class guiClass,
		InitializationPanel initPanel)
		throws UserError
	{
		int trackIndex,effectIndex,trackChannels;
		AutomatedParameter ap;
		int i,defaultCount,meterParameterCount;
		parameters.clear();
		meterParameters.clear();
		guiName=guiClass.getName();
		aeName=EffectGui.getWADName(guiClass,initPanel);
		if (effectsList!=null)
		{
			trackIndex=Wavelette.trackList.indexOf(
				effectsList.owner);
			trackChannels=effectsList.owner.channels;
			effectIndex=effectsList.indexOf(this);
		}
		else
		{
			trackIndex=-1;
			trackChannels=Wavelette.session.mode;
			effectIndex=0;
		}

		// specificInfo is refreshed first because both the plugin info and the parameter infos are
		// built from it.
		specificInfo=EffectGui.getPluginXMLElement(guiName,specificInfo,initPanel);
		pluginInfo=EffectGui.getPluginInfo(guiName,specificInfo,initPanel);
		if (pluginInfo!=null)
			pluginInfo.effect=this;

		//include all parameters:
		defaultCount=EffectGui.getParameterCount(guiName,
			trackChannels,
			initPanel);
		for (i=0;i<defaultCount;i++)
		{
			ParameterInfo pi=EffectGui.getParameterInfo(guiName,
				i,trackChannels,
				initPanel,parameters,specificInfo);
			ap=new AutomatedParameter(
				Wavelette.session,pi);
			ap.attach(trackIndex,effectIndex,parameters.size(),this);
			parameters.add(ap);
		}

		meterParameterCount=EffectGui.getNumberOfMeterParameters(guiName,trackChannels,this);
		for (i=0;i<meterParameterCount;i++)
		{
			DoubleParameter meterParam;
			meterParameters.add(meterParam=new DoubleParameter(0));
			Wavelette.audioEngine.addMeter(meterParam);
		}
		
		if (isOldSend())
		{
			Parameter p=(Parameter)parameters.get(parameters.size()-1);
			p.addListener(this);
			this.parameterChanged(new ParameterChangeEvent(p,0,0,false));
		}
		else if (isNewSend())
		{
			Parameter p=(Parameter)parameters.get(SendPan.getOutputToIndex(trackChannels));
			p.addListener(this);
			this.parameterChanged(new ParameterChangeEvent(p,0,0,false));
		}
		EffectGui.initializeEffect(guiName,this,trackChannels);
	}

	/**
	 * Turns this effect into the track's output stage. Parameter 0 is "Output To", starting at
	 * masterOutput and ranging from -1 to Integer.MAX_VALUE. Then one 0-to-1 parameter follows per
	 * subOutputs entry, row by row, copying each entry's current value; 2 rows of 2 give 5
	 * parameters. The meter list is left as it is.
	 */
	public void setupOutput(int masterOutput,
		Parameter [][]subOutputs)
		throws UserError
	{
		int i,j;
		int trackIndex,trackChannels;
		AutomatedParameter ap;
		
		parameters.clear();
		guiName="Output";
		aeName="output";
		trackIndex=Wavelette.trackList.indexOf(effectsList.owner);
		trackChannels=effectsList.owner.channels;
		
		parameters.add(ap=new AutomatedParameter(
			Wavelette.session,
			new ParameterInfo("Output To",(masterOutput),-1,Integer.MAX_VALUE,
				3,Color.BLACK)));
		// effectsList.size()-1 is the position of the last effect in the list, used as this
		// effect's index.
		ap.attach(trackIndex,this.effectsList.size()-1,parameters.size()-1,this);
		
		for(i=0;i<subOutputs.length;i++)
		{
			for(j=0;j<subOutputs[i].length;j++)
			{
				parameters.add(ap=new AutomatedParameter(
					Wavelette.session,
					new ParameterInfo("Output To",subOutputs[i][j].getValue(0),0,1,
						3,Color.BLACK)));
				ap.attach(trackIndex,effectsList.size()-1,parameters.size()-1,this);
			}
		}
		this.outputFlag=true;

		// outputFlag is set before this point, and parameter 0 is watched so that outputVoice
		// follows it.
		Parameter p=getParameter(0);
		p.addListener(this);
		this.parameterChanged(new ParameterChangeEvent(p,0,0,false));
		EffectGui.initializeEffect(guiName,this,trackChannels);
	}

	public int[] getDefaultParameterStackingOrder()
		throws UserError
	{
		return EffectGui.getDefaultStackingOrder(
			this.guiName,this);
	}

	/**
	 * Requires an effects list, and follows it through the owning track's session to the project.
	 */
	public TransportSession getSession()
	{
		return this.getEffectsList().owner.session.project;
	}
}
