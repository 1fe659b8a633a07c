import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.midlet.MIDlet;

/**
 * MIDlet that runs the discovery chain in callback order: device inquiry, then a service search on
 * the chosen device, then a connection to the first service returned, then one write.
 */
public class bt_client2 extends MIDlet implements DiscoveryListener {

  StreamConnection conn = null;
  String gps;
  // DECLARING VARIABLES --------------------------------------------------
  private Display mDisplay;			// Used for showing the display 
  private Form mForm;							// The form on the display
  private Gauge gauge;
  DiscoveryAgent agent;						// Agent for finding devices	
  // Our list of UUIDs for service discovery
  UUID allServices[] = { new UUID("102030405060708090A0B0C0D0E0F010", false) };   // serve per connettermi al server rfcomm affermativo
  // Our list of attributes to get in the service discovery
  int attrSet[] = new int[] {0x0100};
  // The device we find to connect to
  RemoteDevice remoteDevice = null;

  // FUNZIONI ED EVENTI DEL MIDLET --------------------------------------------------
  public void startApp() {

    // INITIALIZE VARIABLES --------------------------------------------------
    mDisplay = Display.getDisplay(this);		// Link to the current display
    mForm = new Form("Client");		// Create the form
    mDisplay.setCurrent(mForm);		// Set the form for display
    try {
        // Use the local bluetooth devide to get the discovery agent
        agent = LocalDevice.getLocalDevice().getDiscoveryAgent();
        // Start looking for devices
        agent.startInquiry(DiscoveryAgent.GIAC, this);
    }
    catch (Exception e) {
        // Returning here means no discovery callbacks will follow, so the form shows only this
        // message.
        mForm.append("Errore iniziale");
        return;
    }
    // -----------------------------------------------------------------------

  }

  public void pauseApp() {

  }

  public void destroyApp(boolean unconditional) {
    	// Close errors are ignored, including the case where no connection was ever opened, before
    	// the MIDlet reports itself destroyed.
    	try {conn.close();} catch (Exception ex) {}
      notifyDestroyed();
  }

  // FUNZIONI PROPRIE --------------------------------------------------

  public void deviceDiscovered(RemoteDevice btDevice, DeviceClass cod) {
      // Each discovered device overwrites remoteDevice, so the service search targets the last
      // device reported.
      try {
          // Get the friendly name and address for the device
          String name = btDevice.getFriendlyName(true);
          String addr = btDevice.getBluetoothAddress();
          // Print the information to the screen:
          mForm.append(name+" "+addr+"\n");
          // Store this device as the remote device
          remoteDevice = btDevice;
      } catch (Exception e) {
         mForm.append("Errore in DeviceDiscovered");
      }
  }

  public void inquiryCompleted(int discType) {

      mForm.append("Inquiriy completata. Inizio scoperta servizi...\n");
      // Search for the service on the remote device:
      try {
          // Runs only after the inquiry finishes, so remoteDevice holds its final value.
          agent.searchServices(attrSet,allServices,remoteDevice,this);
      } catch (Exception ex) {
          mForm.append("Non riesco a partire con la scoperta servizi. "+ex.toString());
      }

  }

  public void servicesDiscovered(int transID, ServiceRecord[] servRecord) {

      // Only the first service reported is used: later callbacks must not replace its connection.
      if (conn != null) return;
      mForm.append("Servizi scoperti...\n");
      // Recover the connection string of the first service found
      String url = servRecord[0].getConnectionURL(ServiceRecord.NOAUTHENTICATE_NOENCRYPT,false);
      // Report it on the screen:
      mForm.append("URL con cui faccio la connessione: "+url+"\n");
      try {
          // Connect to the service through its URL
          conn = (StreamConnection) Connector.open(url);
          new leggi(conn, mForm).start();
      } catch (Exception e) {
         mForm.append("Errore in DeviceDiscovered");
      }
  }

  public void serviceSearchCompleted(int transID, int respCode) {

      mForm.append("Ricerca servizi completata\n");
      if (conn == null) {
          mForm.append("Nessuna connessione al server, codice "+respCode+"\n");
          return;
      }
      mForm.append("Scrivo al server...\n");
      // The write waits until the whole service search has ended, after servicesDiscovered has had
      // its chance to open conn.
      scrivi_su_disp_bt(conn);
    	
  }

  public void leggi_da_disp_bt(StreamConnection conn1){
  
    	try{

          DataInputStream di = new DataInputStream(conn1.openInputStream());

          mForm.append("Sto per ricevere....\n");

          // Blocks until a complete length-prefixed string arrives.
          String s = di.readUTF();
    		mForm.append(s);

    	}
    	catch(Exception e){
    		System.out.println(e.toString());
    	}
    
  }

  public void scrivi_su_disp_bt(StreamConnection connection){
  
      String punto="ciao dal client";
      DataOutputStream o = null;
      try{

          // writeUTF sends a two-byte length and then the bytes, so "ciao dal client" goes out as
          // 2 + 15 = 17 bytes, and the peer must read it with readUTF.
          o = new DataOutputStream(connection.openOutputStream());

          mForm.append("Invio la frase '"+punto+" '...\n");
          o.writeUTF(punto);
          o.flush();

          mForm.append("Inviata la frase '"+punto+"'...\n");

      }
      catch(Exception e){
          mForm.append(e.toString());
      }
      finally {
          // An open stream holds the connection open after conn.close().
          try {o.close();} catch (Exception ex) {}
      }


   }

}
