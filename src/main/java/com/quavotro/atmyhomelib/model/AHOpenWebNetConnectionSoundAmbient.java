/*
 * Keeps one sound-system ambient in step with an OpenWebNet connection, tracking its selected
 * source, radio RDS text and frequency, and it also sends source and station switch frames. Three
 * overridden hooks do the protocol work: prepareMessagesToSend queues polling requests,
 * needMonitor gives the monitoring decision, and analyzeReceivedStatus parses incoming "*16*...##"
 * and "*#16*...##" frames into setter calls. Each setter notifies observers only when its value
 * really changes. Ambient address "0" takes separate paths that split on mono versus multi plant
 * mode.
 */
package com.quavotro.atmyhomelib.model;

import android.text.TextUtils;
import android.util.Pair;

import java.util.ArrayList;

public class AHOpenWebNetConnectionSoundAmbient extends AHOpenWebNetBaseConnection
{
	/**
	 * Command kinds for getMessageAndAck. Only OpenWebNetSoundAmbientCommandSwitchSource produces
	 * a frame there; the rest yield null.
	 */
	public static enum OpenWebNetSoundAmbientCommand
	{
		OpenWebNetSoundAmbientCommandSwitchSource,
		OpenWebNetSoundAmbientCommandFrequencyMore,
		OpenWebNetSoundAmbientCommandFrequencyLess,
		OpenWebNetSoundAmbientCommandStationMore,
		OpenWebNetSoundAmbientCommandStationLess
	};
    
    /**
     * Currently selected source. It becomes null when a status frame names an address not found
     * among the ambient's sources.
     */
    private AHSoundSystemSource source;
    public AHSoundSystemSource getSource()
    {
        return source;
    }
    
    /**
     * Its address and plant mode pick every frame format below. It is set once, in the
     * constructor.
     */
    private AHSoundSystemAmbient ambient;
	
	/**
	 * Last RDS text decoded from a status frame, or null when the last frame held only spaces.
	 */
	private String rds;
	public String getRds()
	{
		return this.rds;
	}
	
	/**
	 * Frequency as text with a dot inserted, such as "104.500". It stays null until a frequency
	 * frame arrives.
	 */
	private String frequency;
	public String getFrequency()
	{
		return this.frequency;
	}

	//init
	public AHOpenWebNetConnectionSoundAmbient(String host, String password, int updateTimeInteval, AHSoundSystemAmbient amb)
	{
		super(host, password, updateTimeInteval);
        
        // amb must not be null, because its source count is read straight away. With at least one
        // source, the first becomes the default, and observers are already notified during
        // construction.
        this.ambient = amb;
        this.source = null;
        if (this.ambient.getSourcesCount() > 0)
            this.setSource(amb.getSourceAtIndex(0));
	}
    
    @Override
    protected void prepareMessagesToSend()
    {
        // Plant-wide ambient "0" is polled per source only in mono mode. In multi mode nothing is
        // queued, matching analyzeReceivedStatus, which ignores every frame in that case.
        if (this.ambient.address.compareTo("0") == 0)
        {
            if (this.ambient.getMode() == AHEntity.SoundSystemPlantMode.SoundSystemPlantModeMono)
            {
                for (int i = 0; i < this.ambient.getSourcesCount(); i++)
                {
                    AHSoundSystemSource source = this.ambient.getSourceAtIndex(i);
                    // Each source gets a dimension "5" request; for example, source "2" gives
                    // "*#16*102*5##".
                    this.addRequestToMessages(String.format("*#16*10%s*5##", source.address));

                    if (source.getMode() == AHEntity.SoundSystemSourceMode.SoundSystemSourceModeRadio)
                    {
                        // Radio sources also get a command frame and a dimension "6" request. A
                        // dimension-6 reply for where "101" is turned into the frequency.
                        this.addRequestToMessages(String.format("*16*101*10%s##", source.address));
                        this.addRequestToMessages(String.format("*#16*10%s*6##", source.address));
                    }
                }
            }
        }
        else
        {
            // This request is queued first. Its reply is the ten-token "1000*11" frame from which
            // analyzeReceivedStatus picks this ambient's source.
            this.addRequestToMessages("*#16*1000*11##");
            
            for (int i = 0; i < this.ambient.getSourcesCount(); i++)
            {
                AHSoundSystemSource source = this.ambient.getSourceAtIndex(i);
                this.addRequestToMessages(String.format("*#16*10%s*5##", source.address));

                if (source.getMode() == AHEntity.SoundSystemSourceMode.SoundSystemSourceModeRadio)
                {
                    this.addRequestToMessages(String.format("*16*101*10%s##", source.address));
                    this.addRequestToMessages(String.format("*#16*10%s*6##", source.address));
                }
            }
        }
    }
    
    @Override
    protected boolean needMonitor()
    {
        // Returns false only for plant-wide address "0" in multi mode, the same case in which
        // received frames are ignored.
        return ((this.ambient.address.compareTo("0") != 0) || (this.ambient.getMode() != AHEntity.SoundSystemPlantMode.SoundSystemPlantModeMulti));
    }

	public void setRds(String newRDS)
	{
		String.format("RDS ss: %s", newRDS);
		// TextUtils.equals treats two nulls as equal, so repeated nulls or identical text trigger
		// no notification.
		if (!TextUtils.equals(newRDS, this.rds))
		{
			String.format("RDS: %s", newRDS);
			this.rds = newRDS;
			this.setChanged();
			this.notifyObservers(new AHObserverMessage(5, this));
		}
	}
	
	public void setFrequency(String newFrequency)
	{
		if (!TextUtils.equals(newFrequency, this.frequency))
		{
			this.frequency = newFrequency;
			this.setChanged();
			this.notifyObservers(new AHObserverMessage(5, this));
		}
	}
    
    public void setSource(AHSoundSystemSource newSource)
    {
        // Compared by reference, so a different object with the same address still counts as a
        // change. Null is accepted and clears the selection.
        if (newSource != this.source)
        {
            this.source = newSource;
            this.setChanged();
            this.notifyObservers(new AHObserverMessage(5, this));
        }
    }
    
    @Override
    protected void analyzeSentCommand(String command)
    {
        
    }
	
	public boolean switchSource(String address)
	{
		boolean retVal = false;
		// Plant-wide multi sends nine frames, one for each digit 0 to 8 after the leading 1;
		// source "2" gives "*16*3*102##" through "*16*3*182##". Plant-wide mono sends only
		// "*16*3*10<source>##". Any other ambient embeds its own address, so ambient "3" with
		// source "2" gives "*16*3*132##".
		if (this.ambient.address.compareTo("0") == 0)
		{
            if (this.ambient.getMode() == AHEntity.SoundSystemPlantMode.SoundSystemPlantModeMulti)
            {
                ArrayList<String> commands = new ArrayList<String>();
                for (int i = 0; i < 9; i++)
                    commands.add(String.format("*16*3*1%d%s##", i, address));
                
                retVal = this.sendCommands(commands);
            }
			else
			{
                String message = String.format("*16*3*10%s##", address);
                retVal = this.sendCommand(message);
			}
		}
        else
        {
			String message = String.format("*16*3*1%s%s##", this.ambient.address, address);
            retVal = this.sendCommand(message);
        }
		return retVal;
	}
	
	public boolean switchStation(String address, AHEntity.SoundSystemSourceMode mode)
	{
        boolean retVal = false;
		// Same three cases as switchSource, with "6001" in place of "3". The difference is that
		// plant-wide multi sends one frame with "11" instead of nine frames; ambient "4" with
		// source "1" gives "*16*6001*141##".
		if (this.ambient.address.compareTo("0") == 0)
		{
            if (this.ambient.getMode() == AHEntity.SoundSystemPlantMode.SoundSystemPlantModeMulti)
            {
                String message = String.format("*16*6001*11%s##", address);
                retVal = this.sendCommand(message);
            }
			else
			{
                String message = String.format("*16*6001*10%s##", address);
                retVal = this.sendCommand(message);
			}
		}
        else
        {
			String message = String.format("*16*6001*1%s%s##", this.ambient.address, address);
            retVal = this.sendCommand(message);
        }
		return retVal;
	}
    
    /**
     * Linear search by exact address. It returns null when nothing matches, and setSource then
     * clears the selection.
     */
    private AHSoundSystemSource sourceByAddress(String add)
    {
        for (int i = 0; i < this.ambient.getSourcesCount(); i++)
        {
            AHSoundSystemSource source = this.ambient.getSourceAtIndex(i);
            if (source.address.compareTo(add) == 0)
                return source;
        }
        return null;
    }
	
	@Override
	protected void analyzeReceivedStatus(String message)
	{
		// Plant-wide multi ambients ignore every incoming frame.
		if ((this.ambient.address.compareTo("0") == 0) && (this.ambient.getMode() == AHEntity.SoundSystemPlantMode.SoundSystemPlantModeMulti))
			return;
        String endMessage = "##";
        String startMessage1 = "*16*";
		String startMessage2 = "*#16*";
        AHRange range = new AHRange();
		AHRange endRange = new AHRange();
			
        // A "*#16*" frame cannot pass the "*16*" test because its second character is '#', so the
        // two branches never overlap.
        if ((message.startsWith(startMessage1)) && (message.endsWith(endMessage)))
		{
			range.position = message.indexOf(startMessage1);
			range.length = startMessage1.length();
			
			// indexOf finds the first "##", so the body is the text between the leading marker and
			// that point; "*16*3*102##" gives body "3*102".
			endRange.position = message.indexOf(endMessage);
			endRange.length = endMessage.length();
			
			AHRange messageRanges = new AHRange();
			messageRanges.position = range.position + range.length; 
			messageRanges.length = endRange.position - range.position - range.length;
			
			String messageWithoutDelimiters = message.substring(messageRanges.position, messageRanges.position + messageRanges.length);
			String[] tokens = messageWithoutDelimiters.split("\\*");
				
			// Only two-field bodies are handled. A what of "0" or "3" with where "101" to "104"
			// selects source "1" to "4", so "3*102" selects source "2".
			if (tokens.length == 2)
			{
				String what = tokens[0];
				String where = tokens[1];
                
                if (what.compareTo("0") == 0 || what.compareTo("3") == 0)
                {
                    if (where.compareTo("101") == 0)
                        this.setSource(this.sourceByAddress("1"));
                    else if (where.compareTo("102") == 0)
                        this.setSource(this.sourceByAddress("2"));
                    else if (where.compareTo("103") == 0)
                        this.setSource(this.sourceByAddress("3"));
                    else if (where.compareTo("104") == 0)
                        this.setSource(this.sourceByAddress("4"));
                }
			}
		}
		else if ((message.startsWith(startMessage2)) && (message.endsWith(endMessage)))
		{
			range.position = message.indexOf(startMessage2);
			range.length = startMessage2.length();
			
			endRange.position = message.indexOf(endMessage);
			endRange.length = endMessage.length();
			
			AHRange messageRanges = new AHRange();
			messageRanges.position = range.position + range.length; 
			messageRanges.length = endRange.position - range.position - range.length;
			
			String messageWithoutDelimiters = message.substring(messageRanges.position, messageRanges.position + messageRanges.length);
			String[] tokens = messageWithoutDelimiters.split("\\*");
			
			// At least three fields are needed: where, dimension and one or more values.
			if (tokens.length > 2)
			{
                String where = tokens[0];
				String dimension = tokens[1];
				
                if (where.compareTo("101") == 0)
                {
                    if (dimension.compareTo("8") == 0)
                    {
                        // RDS text arrives as character codes, spaces are skipped
                        String text = new String();
                        // Each token from index 2 onward is parsed as an integer character code,
                        // and a non-numeric token makes parseInt throw NumberFormatException. For
                        // example, body "101*8*72*105" yields "Hi".
                        for (int count = 2; count < tokens.length; count++)
                        {
                            Integer num = Integer.parseInt(tokens[count]);
                            if (num != 32)
                                text = text + String.format("%c", num);
                        }
                        
                        // Empty or all-space text clears the RDS to null instead of storing an
                        // empty string.
                        if (text.length() > 0)
                        {
                            this.setRds(text);
                            text = null;
                        }
                        else
                        {
                            this.setRds(null);
                            text = null;
                        }
                    }
                    else if (dimension.compareTo("6") == 0)
                    {
                        //frequency
                        if ((tokens.length == 4) && (tokens[2].compareTo("0") == 0))
                        {
                            String freq = tokens[3];
                            
                            // Five digits get the dot after two and six digits get it after three,
                            // so "10450" becomes "10.450" and "104500" becomes "104.500". Any
                            // other length is ignored.
                            if (freq.length() == 5)
                                this.setFrequency(String.format("%s.%s", freq.substring(0, 2), freq.substring(2)));
                            else if (freq.length() == 6)
                                this.setFrequency(String.format("%s.%s", freq.substring(0, 3), freq.substring(3)));
                        }
                    }
                }
                else if (where.compareTo("1000") == 0 && dimension.compareTo("11") == 0 && tokens.length == 10)
                {
                     // The ten tokens are "1000", "11" and eight source addresses. Ambient "n" (1
                     // to 8) reads tokens[n + 1], so ambient "3" reads tokens[4]. Any other
                     // ambient address leaves the source unchanged.
                     if (this.ambient.address.compareTo("1") == 0)
                        this.setSource(this.sourceByAddress(tokens[2]));
                    else if (this.ambient.address.compareTo("2") == 0)
                        this.setSource(this.sourceByAddress(tokens[3]));
                    else if (this.ambient.address.compareTo("3") == 0)
                        this.setSource(this.sourceByAddress(tokens[4]));
                    else if (this.ambient.address.compareTo("4") == 0)
                        this.setSource(this.sourceByAddress(tokens[5]));
                    else if (this.ambient.address.compareTo("5") == 0)
                        this.setSource(this.sourceByAddress(tokens[6]));
                    else if (this.ambient.address.compareTo("6") == 0)
                        this.setSource(this.sourceByAddress(tokens[7]));
                    else if (this.ambient.address.compareTo("7") == 0)
                        this.setSource(this.sourceByAddress(tokens[8]));
                    else if (this.ambient.address.compareTo("8") == 0)
                        this.setSource(this.sourceByAddress(tokens[9]));
                }
            }
		}
	}

    /**
     * Builds the raw frame for a command without sending it: first holds the frame text and second
     * an empty acknowledgement. SwitchSource uses the same formats as switchSource, except that
     * the nine plant-wide multi frames are concatenated into one string. Every other command
     * returns null, which callers must handle.
     */
    public static Pair<String, String> getMessageAndAck(AHSoundSystemAmbient amb, Pair<OpenWebNetSoundAmbientCommand, String> command)
	{
		Pair<String, String> retVal;
		
        switch (command.first)
		{
			case OpenWebNetSoundAmbientCommandSwitchSource:
            {
				if (amb.address.compareTo("0") == 0)
				{
                    if (amb.getMode() == AHEntity.SoundSystemPlantMode.SoundSystemPlantModeMulti)
                    {
                        String message = new String();
                        
                        for (int i = 0; i < 9; i++)
                            message = message.concat(String.format("*16*3*1%d%s##", i, command.second));
                        
                        retVal = new Pair<String, String>(message, "");
                    }
                    else
                    {
                        String message = String.format("*16*3*10%s##", command.second);
                        retVal = new Pair<String, String>(message, "");
                    }
				}
				else
				{
                    String message = String.format("*16*3*1%s%s##", amb.address, command.second);
                    retVal = new Pair<String, String>(message, "");
				}
                break;
            }
            default:
                retVal = null;
                break;
		}
		return retVal;
    }
}
