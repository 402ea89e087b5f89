/*
 * Keeps a high-score list in descending order and stores it in the RMS record store "fotd.hsc",
 * with one record per entry holding a UTF name followed by an int. The constructor loads the store
 * and falls back to six "Noname" entries with score 0 if loading fails or finds nothing. addScore
 * keeps at most one entry per player name, compared without case, or replaces the lowest entry,
 * and save rewrites the whole store from the list. draw centres the list on screen and highlights
 * the current player's row.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class HighScoreTable
{
	/**
	 * LabeledValue entries ordered by value, highest first; each insertion goes through
	 * insertSorted.
	 */
	private Vector entries;
	private PlayerSource player;
	
	// For drawing.
	private int width, height;
	private Font font;
	
	public HighScoreTable(PlayerSource player, int width, int height, Font font)
	{
		this.player = player;
		this.font   = font;
		this.width  = width;
		this.height = height;
		
		entries = new Vector();
		
		// A failed load may leave some entries behind; they are cleared before the placeholders
		// are added, so the list starts with exactly six entries.
		if (!this.load() || entries.size() <= 0)
		{
			this.entries.removeAllElements();
			this.entries.addElement(new LabeledValue("Noname", 0));
			this.entries.addElement(new LabeledValue("Noname", 0));
			this.entries.addElement(new LabeledValue("Noname", 0));
			this.entries.addElement(new LabeledValue("Noname", 0));
			this.entries.addElement(new LabeledValue("Noname", 0));
			this.entries.addElement(new LabeledValue("Noname", 0));
		}
	}

	private boolean load()
	{
		RecordStore db   	= null;
		RecordEnumeration en = null;
		
		boolean success 	= true;
		
 	   try {
 	   	db = RecordStore.openRecordStore("fotd.hsc", true);
 	   } catch (RecordStoreException e) {
 	   	System.out.println(e);
 	   	e.printStackTrace();
 	   	return false;
 	   }
 	   
 	   try {
 	   	en = db.enumerateRecords(null, null, false);
 	   } catch (RecordStoreException e) {
 	   	System.out.println(e);
 	   	e.printStackTrace();
 	   	success = false;
 	   }
 	   
 	   // Cleared before reading, so a reload does not duplicate entries.
 	   this.entries.removeAllElements();
 	   
 	   try
 	   {
	 	   while (en.hasNextElement())
	 	   {
	 	   	int id = en.nextRecordId();
	 	   	byte buf[] = db.getRecord(id);
	 	   	
	 	   	ByteArrayInputStream bis = new ByteArrayInputStream(buf);
	 	   	DataInputStream dis = new DataInputStream(bis);
	 	   	
	 	   	try {
	 	   	// Java evaluates arguments left to right, so the name is read before the score,
	 	   	// matching the order save writes them.
	 	   	LabeledValue entry = new LabeledValue(dis.readUTF(), dis.readInt());
	 	   	// Records come back in no set order because no comparator is given, so insertSorted
	 	   	// rebuilds the descending order.
	 	   	this.insertSorted(entry);
	 	   	} catch (java.io.EOFException e) {
	 	   		System.out.println(e);
	 	   		e.printStackTrace();
	 	   		success = false;
	 	   	}
	 	   }
	 	   en.destroy();
 	   } catch (RecordStoreException e) {
 	   	System.out.println(e);
 	   	e.printStackTrace();
 	   	success = false;
 	   } catch (java.io.IOException e) {
 	   	System.out.println(e);
 	   	e.printStackTrace();
 	   	success = false;
 	   }
 	   
 	   try {
 	   	db.closeRecordStore();
 	   } catch (RecordStoreException e) {
 	   	System.out.println(e);
 	   	e.printStackTrace();
 	   	success = false;
 	   }
 	   
 	   return success;
	}
	
	/**
	 * Deletes every existing record, then adds one record per entry in list order; errors are only
	 * printed, so a failure partway can leave the store partly written.
	 */
	public final void save()
	{
		RecordStore db   	= null;
		RecordEnumeration en = null;
		
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		
 	   try {
 	   	db = RecordStore.openRecordStore("fotd.hsc", true);
 	   } catch (RecordStoreException e) {
 	   	System.out.println(e);
 	   	e.printStackTrace();
 	   	return;
 	   }
 	   
 	   try {
 	   	en = db.enumerateRecords(null, null, false);
 	   } catch (RecordStoreException e) {
 	   	System.out.println(e);
 	   	e.printStackTrace();
 	   }
 	   
 	   try {
			while (en.hasNextElement())
			{
				int id = en.nextRecordId();
				try
				{
					db.deleteRecord(id);
                }
				catch (RecordStoreException e)
				{
					System.out.println(e);
					e.printStackTrace();
				}
			}
			en.destroy();
		} catch (RecordStoreException e) {
			System.out.println(e);
			e.printStackTrace();
		}
		
		for (int i = 0; i < entries.size(); ++i)
		{
			LabeledValue entry = (LabeledValue)this.entries.elementAt(i);
			
			try
			{
	         dos.writeUTF(entry.name);
	         dos.writeInt(entry.value);
	         dos.flush();
			}
			catch (java.io.IOException e)
			{
				System.out.println(e);
				e.printStackTrace();
			}
			
	      byte buf[] = bos.toByteArray();
	      try
	      {
	      	db.addRecord(buf, 0, buf.length);
	      }
	      catch (RecordStoreException e)
	      {
	      	System.out.println(e);
	      	e.printStackTrace();
	      }
	      // Emptying the buffer after each add keeps each record to exactly one name and score.
	      bos.reset();
		}
		
		try
		{
          db.closeRecordStore();
      }
		catch (RecordStoreException e)
		{
			System.out.println(e);
			e.printStackTrace();
		}
	}
	
	/**
	 * A listed player's entry is replaced only by a strictly higher score; an unlisted player must
	 * strictly beat the last entry, which is then dropped, so the list size stays the same.
	 */
	public final void addScore(int value)
	{
		LabeledValue entry 	= new LabeledValue(this.player.getPlayerName(), value);
		int i;
		if ((i = this.findPlayerIndex()) != -1)
		{
			LabeledValue compEntry = (LabeledValue)this.entries.elementAt(i);
			if (entry.value > compEntry.value)
			{
				this.entries.removeElementAt(i);
				this.insertSorted(entry);
			}
		}
		else
		{
			// The constructor leaves at least one entry, so the last index is valid here.
			LabeledValue compEntry = (LabeledValue)this.entries.elementAt(this.entries.size() - 1);
			if (entry.value > compEntry.value)
			{
				this.insertSorted(entry);
				// The new value is above the last one, so it is inserted ahead of it, and removing
				// the last element drops the old lowest; e.g. last 120 and new 150 replaces the
				// 120.
				this.entries.removeElementAt(this.entries.size() - 1);
			}
		}
	}
	
	/**
	 * Inserts before the first entry with a strictly lower value, so equal scores keep older
	 * entries ahead; e.g. adding 300 to 500, 300, 100 lands just before 100.
	 */
	private void insertSorted(LabeledValue element)
	{
		for (Enumeration e = this.entries.elements(); e.hasMoreElements(); )
		{
			LabeledValue curElement = (LabeledValue)e.nextElement();
			if (curElement.value < element.value)
			{
				this.entries.insertElementAt(element, this.entries.indexOf(curElement));
				return;
			}
		}
		
		this.entries.addElement(element);
    }
	
	public final int findPlayerIndex()
	{
		// Both sides are upper-cased, so the match ignores case; the first match wins and -1 means
		// none.
		String name = this.player.getPlayerName().toUpperCase();
		for (int i = 0; i < entries.size(); ++i)
		{
			LabeledValue entry = (LabeledValue)this.entries.elementAt(i);
			if (name.compareTo(entry.name.toUpperCase()) == 0)
			{
				return i;
			}
		}
		return -1;
	}
	
	public final void draw(Graphics g)
	{
    	String title = Strings.get(2);
    	
    	// Centres the block of title, blank line and n entries with 3 px gaps: with 6 entries, 12
    	// px font and height 200, the block is 96 + 21 = 117 px and startY is 41.
    	int startY = (height - (font.getHeight() * (this.entries.size() + 2) +
    			3 * (this.entries.size() + 1))) / 2;
      g.setFont(font);
      int x = (width - font.stringWidth(title)) / 2;
      // Each string is drawn dark first and then 1 px lower-right in a lighter colour, giving a
      // shadow.
      g.setColor(64, 64, 64);
      g.drawString(title, x, startY, Graphics.LEFT | Graphics.TOP);
      g.setColor(128, 128, 128);
      g.drawString(title, x + 1, startY + 1, Graphics.LEFT | Graphics.TOP);
     
      // Moves past the title line, one blank line and a 3 px gap.
      startY += (font.getHeight() + font.getHeight() + 3);
      // Column bounds sized to a sample row.
      int startX = (width - font.stringWidth("Mira Kowell   9999")) / 2;
      // Right edge of the table; scores are right-aligned to it.
      int x2 = startX + font.stringWidth("Mira Kowell   9999");

      String name = this.player.getPlayerName().toUpperCase();
      for (int i = 0; i < this.entries.size(); ++i)
      {
      	LabeledValue entry = (LabeledValue)this.entries.elementAt(i);
      	// The current player's row is drawn in white instead of gray.
      	if (name.compareTo(entry.name.toUpperCase()) == 0)
      	{
      		g.setColor(64, 64, 64);
      		g.drawString(entry.name, startX, startY, Graphics.LEFT | Graphics.TOP);
      		g.setColor(255, 255, 255);
      		g.drawString(entry.name, startX + 1, startY + 1, Graphics.LEFT | Graphics.TOP);

      		String text = Integer.toString(entry.value);
      		g.setColor(64, 64, 64);
      		g.drawString(text, x2 - font.stringWidth(text), startY, 
      								Graphics.LEFT | Graphics.TOP);
      		g.setColor(255, 255, 255);
      		g.drawString(text, x2 - font.stringWidth(text) + 1, startY + 1,
      				         Graphics.LEFT | Graphics.TOP);
      	}
      	else
      	{
      		g.setColor(64, 64, 64);
      		g.drawString(entry.name, startX, startY, Graphics.LEFT | Graphics.TOP);
      		g.setColor(128, 128, 128);
      		g.drawString(entry.name, startX + 1, startY + 1, Graphics.LEFT | Graphics.TOP);

      		String text = Integer.toString(entry.value);
      		g.setColor(64, 64, 64);
      		g.drawString(text, x2 - font.stringWidth(text), startY, 
      								Graphics.LEFT | Graphics.TOP);
      		g.setColor(128, 128, 128);
      		g.drawString(text, x2 - font.stringWidth(text) + 1, startY + 1,
      				         Graphics.LEFT | Graphics.TOP);
      	}
      	
      	startY += font.getHeight() + 3;
      }
	}
}
