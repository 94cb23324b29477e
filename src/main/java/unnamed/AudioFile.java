/*
 * Parses the header of an AIFF, AIFC, WAV or headerless CD audio file to learn its channel count,
 * frame count, bits per sample, sample rate and the byte offset where sample data starts. It then
 * decodes ranges of interleaved samples into per-channel float arrays, and loads per-channel peak
 * bytes from a companion ".ovrv" overview file. It also keeps a table of named regions, including
 * a base region spanning the whole file, and reads or writes itself as a JDOM session element. The
 * header must be read before readSamples, loadPeaks or getBaseRegion, because they depend on the
 * fields readHeader fills in.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Enumeration;
import java.util.Iterator;

import javax.swing.event.ChangeListener;

import org.jdom.Element;

/**
 * Represents an audio file, consisting of a basic {@link File} and an
 * associated set of regions.
 */
public final class AudioFile
{
  /*
   * File types, used as indexes into fileTypeNames.
   */
  private static final int UNKNOWN = 0;
  private static final int CDDA = 1;
  private static final int AIFF = 2;
  private static final int AIFC = 3;
  private static final int WAV = 4;

  /**
   * The index of the matching entry becomes compressionType when an AIFC compression id is read.
   * Index 2 selects 32-bit float decoding and index 3 selects 64-bit float decoding in
   * readSamples. Index 1 switches integer decoding to little-endian.
   */
  public final String[] compressionNames =
  {
    "NONE", "sowt", "fl32", "fl64"
  };

  /**
   * Indexed by fileType in getDescription, so the entry order must match the numeric file type
   * constants above.
   */
  public String[] fileTypeNames =
  {
    "Unknown", "CDDA - Raw CD Audio", "AIFF - Audio Interchange", "AIFC - AIF Compressed", "WAV - Microsoft Wave"
  };

  /**
   * readHeader resets this to 0 while scanning chunks, so 0 means no format chunk has been seen
   * yet. A session whose file is missing sets it to -1.
   */
  public int channels;

  /**
   * Counts frames, where one frame holds one sample per channel. For example, a CDDA file of 4000
   * bytes has 1000 frames.
   */
  public long numSamples;

  /**
   * Bytes per sample are derived as bitsPerSample >> 3, so 24 bits gives 3 bytes; readHeader
   * rejects values below 8.
   */
  private int bitsPerSample;

  /**
   * First guessed from the extension or magic bytes in readHeader, then refined to AIFF or AIFC
   * from the FORM type.
   */
  private int fileType = UNKNOWN;

  /*
   * 0 = uncompressed or n/a
   * 1 = sowt: Apple's uncompressed little-endian
   * 2 = fl32: 32-bit Float
   * 3 = fl64: 64-bit Float
   */
  private int compressionType = -1;

  /**
   * A ten-byte rate read from a COMM chunk is compared byte for byte against these entries; a rate
   * that matches neither leaves sampleRate at 0.
   */
  public static final byte[][] extendedSampleRates =
  {     // Some 80-bit extended floating points (big-endian)
    {(byte) 0x40, (byte) 0x0E, (byte) 0xAC, (byte) 0x44,     // 44.1 kHz
      (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
      (byte) 0x00, (byte) 0x00},
    {(byte) 0x40, (byte) 0x0E, (byte) 0xBB, (byte) 0x80,     // 48.0 kHz
      (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
      (byte) 0x00, (byte) 0x00},
  };

  /**
   * The underlying file on disk.
   */
  public BackupFile file;

  /**
   * The current file name.
   */
  private String fileName;

  /**
   * The previous file name, before the last rename.
   */
  public String previousName = null;

  /**
   * The backing overview file with peak information.
   */
  public BackupFile overviewFile;

  /**
   * The byte offset of the sample data, which readSamples() skips to before reading.
   */
  private int dataOffset = 0;

  /**
   * The regions in this file.
   */
  public MonitoredHashtable regions;

  /**
   * The sample rate of the file.
   */
  public double sampleRate;

  /**
   * The valid extensions for audio files.
   */
  public static final String[] audioExtensions = new String[]
  { //These must be ordered with longer extensions first
    ".aifc", ".aiff", ".aif", ".wav", ".cdr", ".cdda", ".cda"
  };

  /**
   * The valid extensions for session files (not in audioExtensions).
   */
  public static final String[] sessionExtensions = new String[]
  {
    ".xo", ".xowk", ".ovrv"
  };

  /**
   * The codes of the recognized metadata properties, in the same order
   * as metadataNames and metadataTags.
   */
  public static final int[] metadataCodes =
    new int[]
  {
    -1453233054, 0, -1455336876, -1453230732, -1453102992, -1453101708, -1453101203, -1453100935, -1453039239, -1453038221,
    -1453037198, -1452383891, -1452841618, -1452579463, -1452314523, -1452905100, -1452051869, -1452248474, -1452248476, -1451986325,
    -1451920788, -1451789708
  };
  /**
   * Display names, parallel by index to metadataCodes and metadataTags, so an index found by
   * either lookup method selects the matching entry in every table here.
   */
  public static final String[] metadataNames =
    new String[]
  {
    "Album", "Arranger", "Artist", "Author", "Chapter", "Comment", "Composer", "Copyright", "Creation Date", "Description", "Director",
    "Full Name", "Genre", "Keywords", "Original Artist", "Original Format", "ISRC", "Performers", "Producer", "Track", "URL", "Writer/Songwriter"
  };

  /**
   * The same names as metadataNames with spaces and the slash part removed; indexOfMetadataTag
   * searches this table.
   */
  public static final String[] metadataTags =
    new String[]
  {
    "Album", "Arranger", "Artist", "Author", "Chapter", "Comment", "Composer", "Copyright", "CreationDate", "Description", "Director",
    "FullName", "Genre", "Keywords", "OriginalArtist", "OriginalFormat", "ISRC", "Performers", "Producer", "Track", "URL", "Writer"
  };
  /**
   * Parallel to metadataNames; a null entry means that metadata index has no name in this table.
   */
  public static final String[] id3Names =
  {
    "Album", null, "Artist", null, null, "Comments", "Composer", null, "Year", null, null, "Name", "Genre", null, null, null, null, "Artist", null, "Track Number", null, null
  };
  /**
   * One flag per metadata index, in the same order as metadataNames (22 entries, like each flag
   * table below).
   */
  public static final boolean[] useTextFlags =
  {
    false, true, false, false, false, true, true, false, false, false, false, true, false, false, false, false, false, true, false, false, false, true
  };
  public static final boolean[] writeTextFlags =
  {
    false, true, true, false, false, true, true, false, false, false, false, true, true, false, false, false, false, true, false, false, false, true
  };
  public static final boolean[] id3TextFlags =
  {
    false, true, true, false, false, true, true, false, false, false, false, true, true, false, false, false, true, true, false, false, false, true
  };
  public static final boolean[] aiffTextFlags =
  {
    false, true, true, false, false, true, true, false, false, false, false, true, true, false, false, false, false, true, false, false, false, true
  };

  /**
   * Thrown while parsing the header of a file whose format is not understood.
   */
  private static class AudioFormatException extends Exception
  {
    AudioFormatException(String message)
    {
      super(message);
    }
  }

  /**
   * Get the index in metadataCodes of the specified code.
   */
  public static int indexOfMetadataCode(int metadataCode)
  {
    // Linear scan that returns the first matching index. Code 0 therefore maps to index 1, and an
    // unknown code gives -1.
    for(int i = 0; i < metadataCodes.length; i++)
 {
      if(metadataCode == metadataCodes[i])
 {
        return i;
      }
    }
    /* if we don't find a match, return -1 */
    return -1;
  }

  /**
   * Get the index in metadataTags of the specified tag.
   */
  public static int indexOfMetadataTag(String metadataTag)
  {
    // Case-sensitive exact match against metadataTags; the argument must be non-null because
    // equals is called on it.
    for(int i = 0; i < metadataTags.length; i++)
 {
      if(metadataTag.equals(metadataTags[i]))
 {
        return i;
      }
    }
    /* if we don't find a match, return -1 */
    return -1;
  }

  /**
   * Splits the int most significant byte first; for example, 0x01020304 gives {1, 2, 3, 4}. The
   * arithmetic shift on a negative value is harmless because the byte cast keeps only the low
   * eight bits.
   */
  public static byte[] toBigEndianBytes(int value)
  {
    byte[] bytes = new byte[4];
    bytes[0] = (byte) ((value & 0xFF000000) >> (3 * 8));
    bytes[1] = (byte) ((value & 0x00FF0000) >> (2 * 8));
    bytes[2] = (byte) ((value & 0x0000FF00) >> (1 * 8));
    bytes[3] = (byte) ((value & 0x000000FF) >> (0 * 8));
    return bytes;
  }
 /** The properties of this file. */
 public final TrackProperties properties = new TrackProperties();


  /**
   * Create a new AudioFile from an XML session file element.
   */
  public AudioFile(Element afElement, ChangeListener timer, boolean fileMissingOkZero) throws UserError
  {
    // Rebuilds a file and its regions from a session element. The file and region table are
    // attached first so each rebuilt region can refer to this object. The header is read only when
    // the file exists. fileMissingOkZero lets a missing file become a file-less session and allows
    // inconsistent regions to be repaired instead of rejected.
    if (!afElement.getName().equals("AudioFile"))
 {
     throw new UserError(53, "AudioFile Element expected: " + afElement.getName());
    }

    //Add the basic file
    Element fileElement = afElement.getChild("File");
    if(fileElement == null)
 {
     throw new UserError(53, "AudioFile does not contain a valid File Element\n");
    }
    File fil = SessionFiles.resolveFile(fileElement);
    MonitoredHashtable reg = new MonitoredHashtable(300, timer);
    this.attachFile(fil, SessionFiles.getPathFromElement(fileElement), reg);

    //NULLify and return null for the rest of the values, if the file was not found and user has selected this option
    if (fil.exists() == false)
 {
      if(fileMissingOkZero == false)
 {
        throw new UserError(60, "File does not exist: " + fil.getName());
      }
      else
 {
        fil = null;
      }
    }
    //Add other values
    long finalSampleVal = 0;
    if (fil != null)
 {
      this.initialize();
    }
    /* recreate the regions */
    Element region;
    AudioRegion newRegion;
    Iterator elemIt = afElement.getChildren("Region").iterator();
    while (elemIt.hasNext())
    {
      region = (Element)elemIt.next();
      // Regions are keyed by name, so a later Region element with the same name replaces an
      // earlier one.
      newRegion = new AudioRegion(this, region);
      reg.put(newRegion.name, newRegion);
      finalSampleVal = Math.max(finalSampleVal, newRegion.end);
    }
    // With no file, the length is taken from the regions. Setting channels and bitsPerSample to -1
    // marks that no audio data is available.
    if(fil == null)
 {   // We are dealing with a file-less session... Set the length of the
      fileType = UNKNOWN;  // file to the END of the last region.
      numSamples = finalSampleVal;
      channels = -1;
      bitsPerSample = -1;
    }

    /* Read back the previously edited info only - no overwriting */
    Element infoElement = afElement.getChild("Properties");
    if (infoElement != null)
    {
      properties.load(infoElement);
    }

    // Only possible when a real file was read, because a file-less session set numSamples to this
    // very value. For example, with numSamples 1000, a region 900..1200 is cut to end at 1000,
    // while a region starting at 1100 aborts with error 46.
    if(finalSampleVal > this.numSamples)
    {   //Some regions go beyond the end of this file: shorten them if allowed
      if(fileMissingOkZero == true)
      {
        System.out.println("Warning: shortening regions as needed.");
        Enumeration hashenum = reg.keys();
        while(hashenum.hasMoreElements())
        {
          Object regionObj = hashenum.nextElement();
          AudioRegion tmp = (AudioRegion)reg.get(regionObj);
          if(tmp.start > this.numSamples)
          {
            throw new UserError(46, "Regions are used in session that start after the file's new ending.\n" +
                                        "Filename: " + getFileName() + ".");
          }
          if(tmp.end > this.numSamples)
          {
            System.out.println("\t Shortening region : " + tmp + ". New end: " + this.numSamples);
            tmp.setEnd(this.numSamples);
          }
        }
      }
      else
      {
        throw new UserError(46, "Regions are inconsistent in " + getFileName() + ".");
      }
    }
    // The base region is keyed by the file name without its audio extension. It is rebuilt only
    // when repairs are allowed and a real file supplied numSamples.
    AudioRegion base = (AudioRegion)reg.get(this.getBaseName());
    if(base == null)
 {
     if (fileMissingOkZero && fil != null)
      {//Construct it
        base = getBaseRegion(); //We already have a file, so we can call this function
      }
      else
 {
        throw new UserError(46, "Base region missing from file " + getFileName() + ".");
      }
    }
    // The base region must cover exactly 0..numSamples; each bound is either forced into place or
    // rejected, depending on fileMissingOkZero.
    if(base.start != 0)
 {
     if (fileMissingOkZero) {
        base.setStart(0);
      }
      else
 {
        throw new UserError(46, "Base region invalid in file " + getFileName() + ".");
      }
    }
    if(this.numSamples != base.end)
 {
     if (fileMissingOkZero)
 {
        base.setEnd(this.numSamples);
      }
      else
 {
        throw new UserError(46, "Base region wrong length in file: " + getFileName());
      }
    }
  }

  /**
   * Reads the header and peaks immediately, so a malformed or unreadable file surfaces here as a
   * UserError.
   */
  public AudioFile(File f, MonitoredHashtable reg) throws UserError
  {
    this.attachFile(f, f.getName(), reg);
    this.initialize();
  }

  /**
   * Attaches the file and regions without reading the header, so channels, numSamples and the
   * format fields stay at their defaults until readHeader is called.
   */
  public static AudioFile open(File f, MonitoredHashtable reg)
  {
    return new AudioFile(f, reg, false);
  }

  private AudioFile(File f, MonitoredHashtable reg, boolean canon)
  {
    this.attachFile(f, f.getName(), reg);
  }

  /**
   * Prefers the canonical path and falls back to the absolute path when canonicalisation fails.
   * When f is null, the supplied name stands in as fileName. Every region already in the table is
   * pointed at this object.
   */
  private void attachFile(File f, String fileNameIfMissing, MonitoredHashtable reg)
  {
    if(f == null)
    {
      this.file = null;
      this.fileName = fileNameIfMissing;
    } else {
      try {
        this.file = new BackupFile(f.getCanonicalFile());
      } catch (IOException e) {
        this.file = new BackupFile(f.getAbsoluteFile());
      }
      this.fileName = file.getName();
    }
    this.overviewFile = AudioFile.findOverviewFile(f);
    this.regions = reg;
    Enumeration regEnum = reg.elements();
    AudioRegion tempRegion;
    while(regEnum.hasMoreElements())
    {
      tempRegion = (AudioRegion)regEnum.nextElement();
      tempRegion.file = this;
    }
  }

  private void initialize() throws UserError
  {
    this.readHeader();
    this.loadPeaks();
  }

  /**
   * First looks for "<full name>.ovrv" beside the file (song.wav gives song.wav.ovrv). Otherwise
   * it uses the canonical path with the audio extension removed (song.ovrv). The result is
   * returned whether or not that file exists.
   */
  private static BackupFile findOverviewFile(File f)
  {
    if(f == null)
 {
      return null;
    }
    BackupFile tmp = new BackupFile(f.getParent(), f.getName() + ".ovrv");
    if(!tmp.exists())
 {
      tmp = AudioFile.canonicalOverviewFile(f);
    }
    return tmp;
  }

 public final String getProperty(String tag)
 {
  return this.properties.getProperty(tag);
 }


  /**
   * Requires a backing file, and requires the base region to be stored under the old base name,
   * because that entry is removed and re-added under the new one. The overview is pointed at "<new
   * name>.ovrv" beside the new file, without the canonical fallback.
   */
  public final void rename(File f)
  {
    if(this.file == null)
      throw new RuntimeException("Attempt to rename missing file");
    BackupFile oldFilePointer = this.file;
    this.file = new BackupFile(f);
    this.overviewFile = new BackupFile(f.getParent(), f.getName() + ".ovrv");
    previousName = this.fileName;
    this.fileName = this.file.getName();
    AudioRegion old = (AudioRegion)regions.remove(fileBaseName(oldFilePointer));
    old.name = fileBaseName(this.file);
    regions.put(old.name, old);
  }

  /**
   * Masking with 0xFF stops sign extension of negative bytes, so the result is always 0..65535;
   * for example, {0x01, 0xF4} gives 500.
   */
  private static int readBigEndianShort(byte[] bytes)
  {
    int temp = 0x00000000;
    temp |= (((int) bytes[0] & 0x000000FF) << 8);
    temp |= (((int) bytes[1] & 0x000000FF) << 0);
    return temp;
  }

  private static int readLittleEndianShort(byte[] bytes)
  {
    int temp = 0x00000000;
    temp |= (((int) bytes[0] & 0x000000FF) << 0);
    temp |= (((int) bytes[1] & 0x000000FF) << 8);
    return temp;
  }

  /**
   * Unlike the short readers, the result is negative when the top byte has its high bit set;
   * callers that need a count check for this.
   */
  private static int readBigEndianInt(byte[] bytes)
  {
    int temp = 0x00000000;
    temp |= (((int) bytes[0] & 0x000000FF) << 24);
    temp |= (((int) bytes[1] & 0x000000FF) << 16);
    temp |= (((int) bytes[2] & 0x000000FF) << 8);
    temp |= (((int) bytes[3] & 0x000000FF) << 0);
    return temp;
  }

  /**
   * Same as readBigEndianInt with the byte order reversed; for example, {0x10, 0x00, 0x00, 0x00}
   * gives 16.
   */
  private static int readLittleEndianInt(byte[] bytes)
  {
    int temp = 0x00000000;
    temp |= (((int) bytes[0] & 0x000000FF) << 0);
    temp |= (((int) bytes[1] & 0x000000FF) << 8);
    temp |= (((int) bytes[2] & 0x000000FF) << 16);
    temp |= (((int) bytes[3] & 0x000000FF) << 24);
    return temp;
  }

  /**
   * Get the base region associated with this file, constructing it if
   * necessary.
   */
  public final AudioRegion getBaseRegion()
  {
    String baseName = getBaseName();
    AudioRegion bRegion = (AudioRegion)regions.get(baseName);
    if(bRegion != null)
      return bRegion;
      //Otherwise, add it
    AudioRegion newRegion = new AudioRegion(this, baseName, 0, this.numSamples);
    regions.put(baseName, newRegion);
    return newRegion;
  }

  /**
   * Get the base name of this audio file, without any file extension
   * (.wav, .aiff, etc) that it might originally have had.
   */
  public final String getBaseName()
  {
    return stripAudioExtension(this.getFileName());
  }

  public static String fileBaseName(File f)
  {
    String name = f.getName();
    return stripAudioExtension(name);
  }

  /**
   * Matches extensions case-insensitively but keeps the original case of the rest. The first
   * listed match wins, so "Song.AIFF" becomes "Song", and a name with no audio extension is
   * returned unchanged.
   */
  public static String stripAudioExtension(String fileName)
  {
    String lowercaseName = fileName.toLowerCase();
    for(int i = 0; i < AudioFile.audioExtensions.length; i++)
    {
      if(lowercaseName.endsWith(AudioFile.audioExtensions[i]))
        return fileName.substring(0, fileName.length() - AudioFile.audioExtensions[i].length());
    }
    return fileName;
  }

  /**
   * Create a region with a name based on a <code>RegionInstance</code>,
   * or <code>null</code> for the base region.
   */
  public final AudioRegion createRegion(long start, long end, RegionInstance reg)
  {
    // A null instance passes a null parent, so the name is then derived from the file's base name.
    return this.createRegion(start, end, reg == null ? null : reg.region);
  }

  /**
   * Create a new region whose name is generated based on the name of a
   * parent region, or the name of the file if null is passed.
   */
  public final AudioRegion createRegion(long start, long end, AudioRegion reg)
  {
    if(start > end)  // Note that by using the constructor, it is still
    {                // possible to create regions with start > end....
      long temp = start;
      start = end;
      end = temp;
    }
    if(end > numSamples)
      throw new RuntimeException("Attempt to create region beyond file");
    int i = 0;
    String baseName = null;
    if(reg != null)
    {
      baseName = reg.name;
      if(baseName.length() >= 5)
      {
        String trailing = baseName.substring(baseName.length() - 5);
        if(trailing.matches("-\\d\\d\\d\\d"))
          baseName = baseName.substring(0, baseName.length() - 5);
      }
    }
    else
    {
      baseName = this.getBaseName();
    }
    while(regions.get(baseName + "-" + AudioFile.zeroPad(i)) != null)
      i++;
    String newName = baseName + "-" + AudioFile.zeroPad(i);

    AudioRegion newRegion = new AudioRegion(this, newName, start, end);
    regions.put(newName, newRegion);
    return newRegion;
  }

  /**
   * Compares exactly ten bytes, so both arrays must hold at least ten.
   */
  private static boolean matchesSampleRate(byte[] test, byte[] target)
  {
    for(int i = 0; i < 10; i++)
    {
      if(test[i] != target[i])
        return false;
    }
    return true;
  }

  /**
   * Pads the absolute value to four digits, as in 7 giving "0007"; longer numbers such as 12345
   * are returned unpadded.
   */
  private static String zeroPad(int x)
  {
    if(x < 0)
      x = (0 - x);
    String tmp = "" + x;
    switch(tmp.length())
    {
      case 0:
        tmp = "0000";
        break;
      case 1:
        tmp = "000" + tmp;
        break;
      case 2:
        tmp = "00" + tmp;
        break;
      case 3:
        tmp = "0" + tmp;
        break;
    }
    return tmp;
  }

  /**
   * Works in two passes. A RandomAccessFile gets the length and, when the extension is not
   * recognised, the magic bytes; it is closed again. A fresh stream then parses chunks from the
   * start. Every failure is reported as UserError 45 with the file name.
   */
  public final void readHeader() throws UserError
  {
    byte[] intbuf = new byte[4];
    byte[] shortbuf = new byte[2];
    try
    {
      RandomAccessFile raf = new RandomAccessFile(this.file, "r");
      long fileLen;
      try
      {
      fileLen = raf.length();
      // Vote on the file type based on the file extension and magic
      // number.
      String extLC = this.file.getName().toLowerCase();
      // The extension takes precedence over the content, so a ".wav" name on AIFF data fails later
      // with "Missing RIFF".
      if(extLC.endsWith(".aiff") || extLC.endsWith(".aif"))
        fileType = AIFF;
      else if(extLC.endsWith(".aifc"))
        fileType = AIFC;
      else if(extLC.endsWith(".wav"))
        fileType = WAV;
      else if(extLC.endsWith(".cdr") || extLC.endsWith(".cdda") || extLC.endsWith(".cda"))
        fileType = CDDA;
      else
      {
        byte[] temp = new byte[4];
        raf.readFully(temp);
        // "RIFF" selects WAV and "FORM" selects AIFF; the AIFF case later refines this to AIFC
        // from the FORM type field.
        if((new String(temp)).equals("RIFF"))
        {
          fileType = WAV;
        }
          else if((new String(temp)).equals("FORM"))
        {
          fileType = AIFF;
        }
          else
        {   //If the file type cannot be identified, assume the file is not valid, throw an exception
          throw new AudioFormatException("File format not recognized.");
        }
      }
      }
      finally
      {
        raf.close();
      }
      FileInputStream fis = new FileInputStream(this.file);
      try
      {

      switch(fileType)
      {
        case AIFF:
        case AIFC:
        {
          /* Read from the open stream. */
          fis.read(intbuf, 0, 4);
          if(!new String(intbuf).equals("FORM"))
            throw new AudioFormatException("Missing FORM");
          fis.read(intbuf, 0, 4);
          // The FORM size excludes its own eight-byte id and size header; a mismatch is reported
          // as a warning, not treated as an error.
          if(AudioFile.readBigEndianInt(intbuf) + 8 != fileLen)
          {
            System.out.println("WARNING: file size in FORM chunk does not match actual file size:" + this.file.getName());
          }
          String cType;
          fis.read(intbuf, 0, 4);
          cType = new String(intbuf);
          if(cType.equals("AIFF"))
          {
            fileType = AIFF;
          }
          else if(cType.equals("AIFC"))
          {
            fileType = AIFC;
          }
          else
          {
            throw new AudioFormatException("Not an AIFF/AIFC file");
          }
          // dataOffset mirrors the stream position: 12 bytes for "FORM", the size and the type.
          // Every read below adds its byte count, so at the SSND chunk it points at the sample
          // data.
          dataOffset = 12;
          channels = 0;
          for(;;)
          {   // Read the file one chunk at a time
            // Reaching the end of the stream before an SSND chunk is an error.
            if(fis.read(intbuf, 0, 4) < 4)
              throw new AudioFormatException("Missing SSND chunk");
            dataOffset += 4;
            cType = new String(intbuf);
            if(cType.equals("COMM"))
            {
              int commSize = 0;

              fis.read(intbuf, 0, 4);
              dataOffset += 4;
              // An AIFF COMM body is exactly 2+4+2+10 = 18 bytes. AIFC adds a four-byte
              // compression id and a length-prefixed name padded to even length, hence at least
              // 24.
              commSize = AudioFile.readBigEndianInt(intbuf);
              if(fileType == AIFC)
              {
                if(commSize < 24)
                {
                  throw new AudioFormatException("Bad COMM size");
                }
              }
              else
              {
                if(commSize != 18)
                {
                  throw new AudioFormatException("Bad COMM size");
                }
              }

              fis.read(shortbuf, 0, 2);
              dataOffset += 2;
              channels = AudioFile.readBigEndianShort(shortbuf);

              fis.read(intbuf, 0, 4);
              dataOffset += 4;
              // A top-bit-set frame count reads as negative and is rejected by the check after the
              // COMM fields.
              numSamples = AudioFile.readBigEndianInt(intbuf);

              fis.read(shortbuf, 0, 2);
              dataOffset += 2;
              bitsPerSample = AudioFile.readBigEndianShort(shortbuf);
              if(bitsPerSample < 8)
              {
                throw new AudioFormatException("Invalid sample size");
              }

              // 80-bit extended sample rate
              byte[] ratebuf = new byte[10];
              fis.read(ratebuf, 0, 10);
              dataOffset += 10;
              this.sampleRate = 0;
              if(matchesSampleRate(ratebuf, AudioFile.extendedSampleRates[0]))
                this.sampleRate = 44100;
              else if(matchesSampleRate(ratebuf, AudioFile.extendedSampleRates[1]))
                this.sampleRate = 48000;

              if(channels < 1)
              {
                throw new AudioFormatException("Invalid number of channels");
              }

              // Find the compression type if AIFC
              if(fileType == AIFC)
              {
                // The name length byte and padding keep the next chunk even-aligned. For example,
                // with a 14-character name, dataOffset reaches 43 after the length byte and 57
                // after the name; because 57 is odd, 15 bytes are skipped and the offset becomes
                // 58.
                int off = 0;
                fis.read(intbuf, 0, 4);
                dataOffset += 4;
                for(int ct = 0; ct < compressionNames.length; ct++)
                {
                  String tmp = new String(intbuf);
                  if(tmp.equals(compressionNames[ct]))
                  {
                    compressionType = ct;
                    break;
                  }
                }
                if(compressionType == -1)
                  throw new AudioFormatException("Unknown AIFC Compression type");
                // Float compressions must declare 32 or 64 bits to match the decoders in
                // readSamples.
                if((compressionType == 2 && bitsPerSample != 32) || (compressionType == 3 && bitsPerSample != 64))
                  throw new AudioFormatException("Invalid sample size");
                // Read the encoding string
                byte[] nameLen = new byte[1];
                fis.read(nameLen, 0, 1);
                dataOffset++;
                off = 0xFF & (int)nameLen[0];
                dataOffset += off;
                if(dataOffset % 2 == 1)  //pad check:
 {                // positions are even-aligned
                  off++;          //  so let's make up
                  dataOffset++;   //  for the missing byte...
                }
                fis.skip((long)off);
              }
              // Bounds the declared audio bytes by the file size; for example, 1000 stereo 16-bit
              // frames need 4000 bytes.
              if(numSamples < 0 || numSamples * channels * (bitsPerSample >> 3) > fileLen + dataOffset)
              {
                throw new AudioFormatException("Invalid COMM data");
              }
            }
            else if(cType.equals("SSND"))
            {    // data chunk
              long offset = 0;
              long size = 0;

              if(channels == 0)
              {
                throw new AudioFormatException("SSND before COMM");
              }
              // The SSND body starts with its size, a data offset and a block size; the block size
              // is read only to advance the stream.
              fis.read(intbuf, 0, 4);
              size = AudioFile.readBigEndianInt(intbuf);

              // Get the offset from the start of the chunk to the actual data
              fis.read(intbuf, 0, 4);
              offset = AudioFile.readBigEndianInt(intbuf);
              fis.read(intbuf, 0, 4);
              // The chunk size must equal audio bytes plus offset plus the eight header bytes
              // exactly; for example, 1000 stereo 16-bit frames with offset 0 need a size of 4008.
              if(numSamples * channels * (bitsPerSample >> 3) + offset != size - 8)
              {
                System.out.println("Offset:" + offset);
                System.out.println("SSND reported length: " + (size - 8));
                System.out.println("COMM reported length: " + (numSamples * channels * (bitsPerSample >> 3)));
                throw new AudioFormatException("conflicting number of samples");
              }
              // The 12 bytes are the size, offset and block size fields; adding the declared
              // offset lands on the first sample byte.
              dataOffset += 12 + offset;

              // we're done
              fis.close();
              return;
            }
            else
            {    // skip unknown chunks
              fis.read(intbuf, 0, 4);
              dataOffset += 4;
              long skip = AudioFile.readBigEndianInt(intbuf);
              // Chunks are even-aligned, so an odd size such as 7 is skipped as 8.
              if(skip % 2 != 0)
                skip++;
              fis.skip(skip);
              dataOffset += skip;
            }
          }
        } // End of case AIFF || AIFC
        // The AIFF chunk loop leaves only by return or throw, so control never falls into this
        // case from above.
        case WAV:
        {
          /* Read from the open stream. */
          fis.read(intbuf, 0, 4);
          if(!new String(intbuf).equals("RIFF"))
 {
            throw new AudioFormatException("Missing RIFF");
          }

          fis.read(intbuf, 0, 4);
          // The RIFF size is little-endian and, like FORM, excludes its eight-byte header; a
          // mismatch only warns.
          if(AudioFile.readLittleEndianInt(intbuf) + 8 != fileLen)
 {
            System.out.println("WARNING: file size in RIFF chunk does not match actual file size:" + this.file.getName());
          }

          String cType;
          fis.read(intbuf, 0, 4);
          cType = new String(intbuf);
          if(!cType.equals("WAVE"))
  {
            throw new AudioFormatException("Not an WAVE");
          }

          dataOffset = 12;
          channels = 0;
          for(;;)
          {    // Read the file one chunk at a time

            if(fis.read(intbuf, 0, 4) < 4)
              throw new AudioFormatException("Missing data chunk");
            dataOffset += 4;
            cType = new String(intbuf);
            if(cType.equals("fmt "))
            {
              // fmt chunk
              int fmtSize = 0;
              fis.read(intbuf, 0, 4);
              dataOffset += 4;
              fmtSize = AudioFile.readLittleEndianInt(intbuf);
              // The 16 bytes read below are the fixed part; any extra, such as 2 bytes for an
              // 18-byte fmt chunk, is skipped afterwards.
              fmtSize -= 16;          // for most, this is 16
              if(fmtSize < 0)
                throw new AudioFormatException("Bad fmt size");

              // PCM only
              fis.read(shortbuf, 0, 2);
              dataOffset += 2;
              // Only format tag 1, integer PCM, is accepted.
              if(AudioFile.readLittleEndianShort(shortbuf) != 1)
 {
                throw new AudioFormatException("Unsupported format");
              }
              fis.read(shortbuf, 0, 2);
              dataOffset += 2;
              channels = AudioFile.readLittleEndianShort(shortbuf);

              // sample rate is stored in Hz
              fis.read(intbuf, 0, 4);
              this.sampleRate = AudioFile.readLittleEndianInt(intbuf);
              dataOffset += 4;

              // Byte rate and block alignment are read only to advance past them.
              fis.read(intbuf, 0, 4);   // sec
              dataOffset += 4;

              fis.read(intbuf, 0, 2);  // blockAlign
              dataOffset += 2;

              fis.read(shortbuf, 0, 2);
              dataOffset += 2;
              bitsPerSample = AudioFile.readLittleEndianShort(shortbuf);
              if(bitsPerSample < 8)
              {
                throw new AudioFormatException("Invalid sample size");
              }
              if(fmtSize > 0)
              {
                fis.skip(fmtSize);
                dataOffset += fmtSize;
              }

              if(channels < 1)
              {
                throw new AudioFormatException("Invalid number of channels");
              }
              if(numSamples * channels * (bitsPerSample >> 3) > fileLen + dataOffset)
              {
                throw new AudioFormatException("Invalid fmt data");
              }
            }
            else if(cType.equals("data"))
            { // data chunk
            // Compute the data size from the metadata
              int size = 0;

              if(channels == 0)
              {
                throw new AudioFormatException("data before fmt_");
              }
              fis.read(intbuf, 0, 4);
              dataOffset += 4;
              // A size with its top bit set reads as negative and is rejected as inconsistent.
              size = AudioFile.readLittleEndianInt(intbuf);
              if(size < 0)
              {
                throw new AudioFormatException("conflicting number of samples");
              }
              // Integer division drops any trailing partial frame; for example, 4002 bytes of
              // stereo 16-bit data give 1000 frames. The divisor is positive because channels and
              // bitsPerSample were validated in the fmt chunk.
              numSamples = (size / (channels * (bitsPerSample >> 3)));
              // The long cast keeps the sum from overflowing int before it is compared with the
              // file length.
              if(((long)size + dataOffset) > fileLen)
              {
                throw new AudioFormatException("conflicting number of samples");
              }

              // we're done
              fis.close();
              return;
            }
            else
            {    // skip unknown chunks

              fis.read(intbuf, 0, 4);
              dataOffset += 4;
              long skip = AudioFile.readLittleEndianInt(intbuf);
              if(skip % 2 != 0)
                skip++;
              fis.skip(skip);
              dataOffset += skip;
            }
          }
        } // End of case WAV
        // Headerless data is assumed to be stereo 16-bit, 4 bytes per frame, with sampleRate 0.
        // readSamples decodes it big-endian because the type is neither WAV nor AIFC. For example,
        // 176400 bytes give 44100 frames.
        case CDDA:
        {
          // Raw 16-bit stereo samples without a header
          dataOffset = 0;
          channels = 2;
          this.sampleRate = 0;
          bitsPerSample = 16;
          if (fileLen % 4 != 0)
          {
            throw new AudioFormatException("CDDA file is corrupt");
          }
          else
          {
            numSamples = fileLen / 4;
          }
          fis.close();
          break;
        } //End of case CDDA
        // Reached only for a type the switch does not handle; the IOException is mapped to
        // UserError 45 below.
        default:
          throw new IOException("Unknown file type");
      } // End of switch
      }
      finally
      {
        fis.close();
      }
    } catch (FileNotFoundException e) {
      // A missing file is reported without the cause; other I/O and format errors keep their
      // exception as the cause.
      throw new UserError(45, "File name: " + file.getName());
    } catch (IOException e) {
      throw new UserError(45, e, "File name: " + file.getName());
    } catch (AudioFormatException e) {
      throw new UserError(45, e, "File name: " + file.getName());
    }
  } // End of reader


  /**
   * Get the file name of the backing file.
   */
  public final String toString()
  {
    return this.getFileName();
  }

  /**
   * The peak overview data associated with this file.
   */
  private byte[][] peaks;

  /**
   * Get the peak overview data associated with this file, loading it
   * automatically if necessary.
   */
  public final byte[][] getPeaks() throws UserError
  {
    // Can still return null when loadPeaks returns early for a non-positive channel or frame count
    // or an oversized overview.
    if(peaks == null)
      this.loadPeaks();
    return peaks;
  }
  /**
   * Read a range of samples from this file into an array in floating points. [from .. from + len)
   */
  public final void readSamples(float[][] ba, long from, int atFrame, long len) throws UserError
  {
    // Get the bytes to parse
    // This is much quicker than reading them four at a time
    byte[] rawSamples = new byte[(int)(channels * len * (bitsPerSample >> 3))];
    // Reads len frames starting at frame from, writing ba[channel][atFrame .. atFrame+len), so ba
    // needs a row per channel, each at least atFrame+len long. The raw buffer starts zero-filled,
    // so a short read leaves zero bytes at the end; for signed formats these decode as silence.
    try
    {
      FileInputStream fis = new FileInputStream(this.file);
      // Frames are interleaved, so frame from starts at dataOffset + from × channels × bytes per
      // sample; for example, frame 100 of stereo 16-bit audio is 400 bytes in.
      fis.skip(dataOffset + from * (bitsPerSample >> 3) * channels);
      fis.read(rawSamples);  // It's OK if this is less that rawSamples.length - the list of samples is just smaller.
      fis.close();
    } catch(FileNotFoundException e) {
      throw new UserError(11, "File Not Found: " + this.getFileName());
    } catch(IOException e) {
      throw new UserError(11, e, this.getFileName());
    }
    long sample;
    short signed;

    boolean bigEndian;                  // Big-endian is the AIFF file spec (MSB first)
    boolean unsigned8;                  // 8-bit samples are unsigned in WAV, signed in AIFF
    // AIFF, AIFC and CDDA data are big-endian by default. WAV is little-endian with unsigned 8-bit
    // samples, and AIFC "sowt" is little-endian.
    bigEndian = true;
    unsigned8 = false;
    if((fileType==WAV))
    {
      bigEndian = false;
      if(bitsPerSample==8)
        unsigned8 = true;
    }
    if((fileType == AIFC))
    {   // uncompressed LE
      if(compressionType==1)
        bigEndian = false;
    }

    // Each 32-bit float is assembled big-endian from four bytes at index (i*channels+j)*4 and
    // converted bit for bit, with no scaling; the method returns before the integer decoders.
    if((fileType == AIFC))
    {   // 32-bit float
      if(compressionType==2)
      {
        for(int i=0; i<len; i++)
        {
          for(int j=0; j<channels; j++)
          {
            ba[j][i + atFrame] =
                    Float.intBitsToFloat(((rawSamples[(i*channels+j)*4 + 0] << 24) & 0xFF000000) |
                    ((rawSamples[(i*channels+j)*4 + 1] << 16) & 0x00FF0000) |
                    ((rawSamples[(i*channels+j)*4 + 2] << 8)  & 0x0000FF00) |
                    ((rawSamples[(i*channels+j)*4 + 3] << 0)  & 0x000000FF));
          }
        }
        return;
      }
    }
    if((fileType == AIFC))
    {   // 64-bit double
      if(compressionType==3)
      {
        // 64-bit floats are assembled big-endian the same way and narrowed to float.
        for(int i=0; i<len; i++)
        {
          for(int j=0; j<channels; j++)
          {
            ba[j][i + atFrame] = (float)
                        Double.longBitsToDouble((((long)rawSamples[(i*channels+j)*8 + 0] << 56) & 0xFF00000000000000L) |
                        (((long)rawSamples[(i*channels+j)*8 + 1] << 48) & 0x00FF000000000000L) |
                        (((long)rawSamples[(i*channels+j)*8 + 2] << 40) & 0x0000FF0000000000L) |
                        (((long)rawSamples[(i*channels+j)*8 + 3] << 32) & 0x000000FF00000000L) |
                        (((long)rawSamples[(i*channels+j)*8 + 4] << 24) & 0x00000000FF000000L) |
                        (((long)rawSamples[(i*channels+j)*8 + 5] << 16) & 0x0000000000FF0000L) |
                        (((long)rawSamples[(i*channels+j)*8 + 6] << 8)  & 0x000000000000FF00L) |
                        (((long)rawSamples[(i*channels+j)*8 + 7] << 0)  & 0x00000000000000FFL));
          }
        }
        return;
      }
    }
    switch(bitsPerSample)
    {
      case 8:
      {
        if(unsigned8)
        {
          for(int i=0; i<len; i++)
          {
            for(int j=0; j<channels; j++)
            {
              // Subtracting 128 centres unsigned bytes. Positive values are divided by 127 and
              // others by 128, so 0xFF gives 1.0, 0x80 gives 0.0 and 0x00 gives -1.0.
              signed = (short)((((int)rawSamples[i*channels+j]) & 0xFF) - 128);
              if ((float)signed > 0)
              {
                ba[j][i + atFrame] = ((float)signed)/(127);
              }
              else
              {
                ba[j][i + atFrame] = ((float)signed)/(128);
              }
            }
          }
        }
        else
        {
          for(int i=0; i<len; i++)
          {
            for(int j=0; j<channels; j++)
            {
              // Signed 8-bit bytes are already centred and use the same split scaling.
              signed = rawSamples[i*channels+j];
              if ((float)signed > 0)
              {
                ba[j][i + atFrame] = ((float)signed)/(127);
              }
              else
              {
                ba[j][i + atFrame] = ((float)signed)/(128);
              }
            }
          }
        }
        break;
      }
      case 16:
      {
        if(bigEndian)
        { // bigEndian
          for(int i=0; i<len; i++)
          {
            for(int j=0; j<channels; j++)
            {
              // The high byte comes first; for example, 0x80 0x00 gives -32768, which scales to
              // -1.0, and 0x7F 0xFF gives 32767, which scales to 1.0.
              signed = (short)(((short) ((short) rawSamples[(i*channels+j)*2] << 8) & 0xFF00) |
                                ((short) rawSamples[(i*channels+j)*2 + 1] & 0x00FF));
              if ((float)signed > 0)
              {
                ba[j][i + atFrame] = ((float)signed)/(Short.MAX_VALUE);
              }
              else
              {
                ba[j][i + atFrame] = -((float)signed)/(Short.MIN_VALUE);
              }
            }
          }
        }
        else
        { // littleEndian
          for(int i=0; i<len; i++)
          {
            for(int j=0; j<channels; j++)
            {
              // Same as the big-endian 16-bit branch, with the low byte read first.
              signed = (short)(((short) rawSamples[(i*channels+j)*2] & 0x00FF) |
                               ((short) ((short) rawSamples[(i*channels+j)*2 + 1] << 8) & 0xFF00));
              if ((float)signed > 0)
              {
                ba[j][i + atFrame] = ((float)signed)/(Short.MAX_VALUE);
              }
              else
              {
                ba[j][i + atFrame] = -((float)signed)/(Short.MIN_VALUE);
              }
            }
          }
        }
        break;
      }
      case 24:
      {
        if(bigEndian)
        { // bigEndian
          for(int i=0; i<len; i++)
          {
            for(int j=0; j<channels; j++)
            {
              // The three bytes fill bits 31..8 with bit 7..0 zero. The int literal mask
              // 0xFF000000 widens to a sign-extended long, so the top byte's sign carries into the
              // value before scaling by the two constants.
              sample = (((long) rawSamples[(i*channels+j)*3] << 24) & 0xFF000000) |
                     (((long) rawSamples[(i*channels+j)*3 + 1] << 16) & 0x00FF0000) |
                     (((long) rawSamples[(i*channels+j)*3 + 2] << 8) & 0x0000FF00);
              if ((float)sample > 0)
              {
                ba[j][i + atFrame] = ((float)sample)/(2.1474834E9F);
              }
              else
              {
                ba[j][i + atFrame] = ((float)sample)/(2.1474836E9F);
              }
            }
          }
        }
        else
        { // littleEndian
          for(int i=0; i<len; i++)
          {
            for(int j=0; j<channels; j++)
            {
              // The little-endian 24-bit layout mirrors the big-endian one, taking byte 2 as the
              // most significant.
              sample = (((long) rawSamples[(i*channels+j)*3 + 2] << 24) & 0xFF000000) |
                     (((long) rawSamples[(i*channels+j)*3 + 1] << 16) & 0x00FF0000) |
                     (((long) rawSamples[(i*channels+j)*3] << 8) & 0x0000FF00);
              if ((float)sample > 0)
              {
                ba[j][i + atFrame] = ((float)sample)/(2.1474834E9F);
              }
              else
              {
                ba[j][i + atFrame] = ((float)sample)/(2.1474836E9F);
              }
            }
          }
        }
        break;
      }
      case 32:
      {
        if(bigEndian)
        { // bigEndian
          for(int i=0; i<len; i++)
          {
            for(int j=0; j<channels; j++)
            {
              // The sign-extending mask on the top byte keeps the value in int range. Positives
              // are divided by Integer.MAX_VALUE and others by 2147483648.0, giving -1.0..1.0.
              sample = (((long) rawSamples[(i*channels+j)*4] << 24) & 0xFFFFFFFFFF000000L) |
                     (((long) rawSamples[(i*channels+j)*4 + 1] << 16) & 0x0000000000FF0000L) |
                     (((long) rawSamples[(i*channels+j)*4 + 2] << 8) & 0x000000000000FF00L) |
                     (((long) rawSamples[(i*channels+j)*4 + 3] << 0) & 0x00000000000000FFL);
              if ((double)sample > 0)
              {
                ba[j][i+atFrame] = (float)(((double) sample)/(Integer.MAX_VALUE));
              }
              else
              {
                ba[j][i+atFrame] = (float)(((double) sample)/(2147483648.0));
              }
            }
          }
        }
        else
        { // littleEndian
          for(int i=0; i<len; i++)
          {
            for(int j=0; j<channels; j++)
            {
              // Same as the big-endian 32-bit branch, with byte 3 as the most significant.
              sample = (((long) rawSamples[(i*channels+j)*4 + 3] << 24) & 0xFFFFFFFFFF000000L) |
                     (((long) rawSamples[(i*channels+j)*4 + 2] << 16) & 0x0000000000FF0000L) |
                     (((long) rawSamples[(i*channels+j)*4 + 1] << 8) & 0x000000000000FF00L) |
                     (((long) rawSamples[(i*channels+j)*4 + 0] << 0) & 0x00000000000000FFL);
              if ((double)sample > 0)
              {
                ba[j][i+atFrame] = (float)(((double) sample)/(Integer.MAX_VALUE));
              }
              else
              {
                ba[j][i+atFrame] = (float)(((double) sample)/(2147483648.0));
              }
            }
          }
        }
        break;
      }
      default:
      {
        // Other bit depths fill the requested span with zeros before failing, so a caller that
        // catches UserError 86 still sees silence there.
        for(int i=0; i<len; i++)
        {
          for(int j=0; j<channels; j++)
          {
            ba[j][i + atFrame] = (float)0;
          }
        }
        throw new UserError(86, this.getFileName());
      }
    }
  }

  /**
   * Load the peaks data for this file from its overview file.
   */
  public final void loadPeaks()
  {
    // The overview file is looked up again on each call, so a renamed file picks up its new
    // companion.
    this.overviewFile = AudioFile.findOverviewFile(this.file);
    if((this.channels <= 0) || (this.numSamples <= 0))
 {
        //First ensure that we have a valid number of channels and samples
      return;
    }
    if((this.numSamples + 99) / 100 > Integer.MAX_VALUE)
 {
        //short circuit if the overview does not fit in an array
      return;
    }
    // One byte per 100 frames, rounded up, so 250 frames give 3 entries per channel.
    int overviewSize = (int)((this.numSamples + 99) / 100);
    this.peaks = new byte[this.channels][overviewSize];
    try
    {
      DataInputStream dis = new DataInputStream(new BufferedInputStream(new FileInputStream(this.overviewFile)));
      try
      {
        for(int i = 0; i < overviewSize * this.channels; i++)
        {
          // The overview is interleaved by channel: byte i belongs to channel i % channels at
          // position i / channels.
          this.peaks[i % this.channels][i / this.channels] = dis.readByte();
        }
      }
      finally
      {
        dis.close();
      }
    }
    catch(FileNotFoundException e)
    {
      // A missing overview, or a read failure including a file too short for readByte, leaves all
      // peaks zeroed. The error is reported through reportDefault, not thrown, so getPeaks still
      // returns an array.
      for(int i = 0; i < overviewSize * this.channels; i++)
      {
        this.peaks[i % this.channels][i / this.channels] = 0;
      }
      new UserError(87, "File Not Found: " + this.getFileName()).reportDefault();
    }
    catch (IOException e)
    {
      for(int i = 0; i < overviewSize * this.channels; i++)
      {
        this.peaks[i % this.channels][i / this.channels] = 0;
      }
      new UserError(87, e, this.getFileName()).reportDefault();
    }
  }

  public final boolean equals(Object o)
  {
    // Two instances are equal when their backing files compare equal; this.file must be non-null.
    if((o instanceof AudioFile) && this.file.equals(((AudioFile)o).file))
 {
      return true;
    }
    return false;
  }

  private static BackupFile canonicalOverviewFile(File f)
  {
    String filename;
    try
    {
      // Falls back to the absolute path when canonicalisation fails.
      filename = f.getCanonicalPath();
    }
    catch(IOException e)
    {
      filename = f.getAbsolutePath();
    }
    String lowercaseName = filename.toLowerCase();
    // The test uses the unmodified lowercase name, and no listed extension ends another, so at
    // most one extension is removed.
    for(int i = 0; i < AudioFile.audioExtensions.length; i++)
    {
      if(lowercaseName.endsWith(AudioFile.audioExtensions[i]))
      {
        filename = filename.substring(0, filename.length() - AudioFile.audioExtensions[i].length());
      }
    }
    return new BackupFile(filename + ".ovrv");
  }

  /**
   * Reflects the backing file when present, and the stored name for a file-less session.
   */
  public final String getFileName()
  {
    if(this.file == null)
      return this.fileName;
    return this.file.getName();
  }

  public final Element toElement() throws IOException
  {
    // The element holds the file, then every region, then the properties; the session constructor
    // reads the Region and Properties children back.
    Element afElement = new Element("AudioFile");
    /* create the base file */
    afElement.addContent(SessionFiles.fileToElement(this.file));
    /* create the regions */
    Enumeration regs = this.regions.elements();
    AudioRegion ar;
    while(regs.hasMoreElements())
    {
      ar = (AudioRegion)regs.nextElement();
      afElement.addContent(ar.toElement());
    }
    afElement.addContent(this.properties.toElement());
    return afElement;
  }

  public final boolean hasRegions()
  {
    // Counts the base region too; returns true as soon as any region has a positive total use
    // count.
    Enumeration i = regions.keys();
    while(i.hasMoreElements())
    {
      AudioRegion ar = ((AudioRegion)this.regions.get(i.nextElement()));
      if(ar.getTotalUseCount() > 0)
 {
        return true;
      }
    }
    return false;
  }

  public final String getDescription()
  {
    // For example, "Type: AIFF - Audio Interchange, Stereo, 1000 Samples."; other channel counts
    // print as, for example, "4Channels".
    String toRet = "Type: " + this.fileTypeNames[this.fileType];
    toRet += ", ";
    if(this.channels == 1)
      toRet += "Mono";
    else if(this.channels == 2)
      toRet += "Stereo";
    else
      toRet += this.channels + "Channels";
    toRet += ", ";
    toRet += this.numSamples + " Samples.";
    return toRet;
  }
  /** The cached duration of the audioFile. */
    public double cachedDuration = -1;
}
