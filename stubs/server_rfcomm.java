// Stand-in for the remote device that bt_client2 looks for: the real device running the RFCOMM
// server can't be had, so this program plays it on BlueCove's emulated radio, which it hosts when no other
// process does.
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

public class server_rfcomm {

  public static void main(String[] args) throws Exception {
      System.setProperty("bluecove.stack", "emulator");
      System.setProperty("bluecove.emu.rmiRegistryHost", "localhost");
      try {
          new Socket("localhost", 8090).close();
      } catch (IOException e) {
          // No radio is listening yet: this process hosts it for the others.
          System.setProperty("bluecove.emu.rmiRegistry", "true");
      }
      LocalDevice local = LocalDevice.getLocalDevice();
      local.setDiscoverable(DiscoveryAgent.GIAC);
      StreamConnectionNotifier server = (StreamConnectionNotifier) Connector.open("btspp://localhost:102030405060708090A0B0C0D0E0F010");
      System.out.println(local.getFriendlyName() + " " + local.getBluetoothAddress() + " aspetta il client...");
      StreamConnection conn = server.acceptAndOpen();
      DataInputStream in = new DataInputStream(conn.openInputStream());
      DataOutputStream out = new DataOutputStream(conn.openOutputStream());
      System.out.println(in.readUTF());
      BufferedReader typed = new BufferedReader(new InputStreamReader(System.in));
      try {
          for (String line; (line = typed.readLine()) != null; ) {
              out.writeUTF(line);
              out.flush();
          }
          // The link closes only once the connection and both of its streams are closed.
          in.close();
          out.close();
          conn.close();
      } catch (Exception e) {
          System.out.println("Il client se ne è andato: " + e);
      }
  }
}
