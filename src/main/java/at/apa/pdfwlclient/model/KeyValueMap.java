/*
 * Ordered list of StringPair entries, searched linearly by key or by value. add never checks for
 * duplicates, so lookups return the first match in insertion order. Both lookups return an empty
 * string when nothing matches.
 */
package at.apa.pdfwlclient.model;

import java.io.Serializable;
import java.util.Vector;

/**
 * Die KeyValueMap enthält Name-Wert-Paarungen
 *
 */
public final class KeyValueMap
  implements Serializable
{
	Vector<StringPair> entries = new Vector();

	public final Vector<StringPair> getEntries()
	{
		// Returns the backing vector itself, so changes to it change the map.
		return this.entries;
	}

	public final String getValue(String key)
	{
		String value = "";

		for (StringPair entry : this.entries)
		{
			if (key.equals(entry.getFirst()))
			{
				value = entry.getSecond();

				break;
			}
		}
		return value;
	}

	public final String getKeyForValue(String value)
	{
		String key = "";

		for (StringPair entry : this.entries)
		{
			if (value.equals(entry.getSecond()))
			{
				key = entry.getFirst();

				break;
			}
		}
		return key;
	}

	public final void add(StringPair entry)
	{
		this.entries.add(entry);
	}

	public final void clear()
	{
		this.entries.clear();
	}
}
