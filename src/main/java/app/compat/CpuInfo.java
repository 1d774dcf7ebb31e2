package app.compat;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Retrieves CPU info.
 */
public abstract class CpuInfo
{
	/**
	 * Get the approximative max frequency in MHz of the first CPU as hinted by
	 * drivers and OS. If the max frequency cannot be retrieved, the BogoMIPS value
	 * of /proc/cpuinfo is used instead, or 0 if that cannot be retrieved either.
	 */
	public static final float maxFrequencyMhz;
	/**
	 * Runs once at class load. -1 marks "no value yet", so any negative result falls through to
	 * the /proc/cpuinfo fallback.
	 */
	static
	{			
		float maxFrequency = -1.f;
		RandomAccessFile reader = null;
		try
		{
			reader = new RandomAccessFile("/sys/devices/system/cpu/cpu0/cpufreq/stats/time_in_state","r");
			// Only kept if the whole file could be parsed
			float readMax = -1.f;
			String line;
			while ( (line = reader.readLine()) != null )
			{
				String[] fields = line.split("\\s+");
				if ( fields.length >= 2 )
				{
					int occurrences = Integer.parseInt(fields[1]);
					if ( occurrences > 0 )
					{
						// Only states with a nonzero second column count. The first column is in
						// kHz, so 1512000 becomes 1512 MHz.
						readMax = Math.max(readMax,Integer.parseInt(fields[0])/1000.f);
					}
				}
			}
			// An empty file, or one where every state has a zero count, leaves -1 here and
			// triggers the fallback.
			maxFrequency = readMax;
		}
		catch ( Exception e ) {}
		
		if ( reader != null )
		{
			try { reader.close(); } catch ( IOException e ) {}
		}
		
		if ( maxFrequency < 0.f )
		{
			maxFrequency = 0.f;
			try
			{
				reader = new RandomAccessFile("/proc/cpuinfo","r");
				String line;
				linesLoop:while ( (line = reader.readLine()) != null )
				{
					if ( line.startsWith("BogoMIPS") )
					{
						// 8 is the length of "BogoMIPS". Skip to the first digit; a matching line
						// with no digit keeps the scan going.
						int i = 8;
						int length = line.length();
						while ( i < length && !Character.isDigit(line.charAt(i)) ) ++i;
						if ( i < length )
						{
							maxFrequency = Float.parseFloat(line.substring(i));
							break linesLoop;
						}
					}
				}
			}
			catch ( IOException e ) {}
			if ( reader != null )
			{
				try { reader.close(); } catch ( IOException e ) {}
			}
		}
		
		maxFrequencyMhz = maxFrequency;
	}
}
