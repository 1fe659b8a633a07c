/*
 * Reads UTF strings from an open connection on its own thread, appending each to the shared form.
 */
import java.io.DataInputStream;

import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.Form;

class leggi extends Thread
{
	StreamConnection conn;
    DataInputStream in;
    String frase;
    Form mForm;

	public leggi(StreamConnection conn,Form mForm)
	{
		this.conn=conn;
        this.mForm=mForm;

	}
        
	public void run()
	{
		try
        {
        in = new DataInputStream(conn.openInputStream());
        // Loops until a read throws, such as when the stream closes.
        while(true)
            {
			frase=in.readUTF();
			mForm.append("Ricevo: '"+frase+"'\n");
			}
		}
        catch(Exception e)
		{
		mForm.append("Orrore! "+e.toString());
        }
    }
    
}
