/*
 * Runs the bt_client2 MIDlet inside a headless MicroEmulator, with a server_rfcomm child process
 * as the remote device, and compares the text items of the MIDlet's current Form with expected
 * lines. The class hook brings up the emulated radio before any test, each test may start a peer,
 * runUntil launches the MIDlet and polls the form through formUntil and form, and the After hook
 * tears everything down so the next test starts fresh. runUntil and formUntil are static so
 * bt_client2NoRadioTest can reuse them.
 */
import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.bluetooth.LocalDevice;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import com.intel.bluetooth.BlueCoveImpl;

/**
 * Runs bt_client2 as MicroEmulator starts it, with the stand-in from stubs/ as the remote device,
 * and reads what its form shows.
 */
public class bt_client2Test {

  static {
      // A static initializer sets these before any BlueCove or MicroEmulator class can read them.
      System.setProperty("java.awt.headless", "true");
      System.setProperty("bluecove.stack", "emulator");
      System.setProperty("bluecove.emu.rmiRegistryHost", "localhost");
  }

  // The radio lives in this JVM for the whole class, since BlueCove keeps the first one it reaches;
  // each test's stand-in joins it.
  @BeforeClass
  public static void hostTheRadio() throws Exception {
      System.setProperty("bluecove.emu.rmiRegistry", "true");
      // Calling getLocalDevice here brings the radio up now, before any test runs.
      LocalDevice.getLocalDevice();
  }

  /**
   * Stays null in tests that start no peer, which stop checks.
   */
  Process peer;
  BufferedReader peerOut;

  // Starts the stand-in and returns its name and address.
  String startPeer() throws Exception {
      // The child uses this JVM's java binary and class path, so it finds server_rfcomm and
      // BlueCove.
      peer = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
              System.getProperty("java.class.path"), "server_rfcomm").start();
      peerOut = new BufferedReader(new InputStreamReader(peer.getInputStream(), "UTF-8"));
      // readLine blocks until the peer has opened its server and printed "<name> <address> aspetta
      // il client...", so the MIDlet starts only once the server listens; stripping the suffix
      // leaves "<name> <address>".
      return peerOut.readLine().replace(" aspetta il client...", "");
  }

  static List<String> runUntil(String last) throws Exception {
      // The system class loader lets MicroEmulator load bt_client2 from the test class path.
      Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "bt_client2"});
      return formUntil(last);
  }

  // Returns the lines of the form once the last begins with last and a second has passed.
  static List<String> formUntil(String last) throws Exception {
      List<String> lines = form();
      // Polls every 100 ms up to 600 times, about 60 seconds, and does not fail on timeout; the
      // extra second afterwards lets later lines appear, so tests can assert none follow.
      for (int wait = 0; wait < 600 && (lines.isEmpty() || !lines.get(lines.size() - 1).startsWith(last)); wait++) {
          Thread.sleep(100);
          lines = form();
      }
      Thread.sleep(1000);
      return form();
  }

  static List<String> form() {
      // A null current screen yields an empty list; each item is cast to StringItem.
      Form form = (Form) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
      List<String> lines = new ArrayList<String>();
      for (int i = 0; form != null && i < form.size(); i++) {
          lines.add(((StringItem) form.get(i)).getText());
      }
      return lines;
  }

  @After
  public void stop() throws Exception {
      // Destroying the MIDlet and shutting BlueCove down lets the next test's Headless.main start
      // clean.
      MIDletBridge.getMIDletContext().getMIDletAccess().destroyApp(true);
      BlueCoveImpl.shutdown();
      if (peer != null) {
          peer.destroy();
          // Waiting ensures the child has exited before the next test starts another.
          peer.waitFor();
      }
  }

  @Test
  public void connectsToTheDeviceFoundAndSendsItsPhrase() throws Exception {
      String device = startPeer();
      String address = device.substring(device.indexOf(' ') + 1);
      assertEquals(Arrays.asList(device + "\n",
              "Inquiriy completata. Inizio scoperta servizi...\n",
              "Servizi scoperti...\n",
              "URL con cui faccio la connessione: btspp://" + address + ":1;authenticate=false;encrypt=false;master=false\n",
              "Ricerca servizi completata\n",
              "Scrivo al server...\n",
              "Invio la frase 'ciao dal client '...\n",
              "Inviata la frase 'ciao dal client'...\n"), runUntil("Inviata"));
      // The peer prints the string it read with readUTF.
      assertEquals("ciao dal client", peerOut.readLine());
  }

  @Test
  public void showsEachStringTheServerSendsUntilItCloses() throws Exception {
      startPeer();
      runUntil("Inviata");
      // Each line written to the peer's stdin is sent with writeUTF; closing stdin ends its loop
      // and closes the link, which the MIDlet reports as EOFException.
      OutputStream typed = peer.getOutputStream();
      typed.write("uno\ndue\n".getBytes("UTF-8"));
      typed.close();
      List<String> lines = formUntil("Orrore! ");
      // Index 8 skips the eight lines the connection test already checks.
      assertEquals(Arrays.asList("Ricevo: 'uno'\n", "Ricevo: 'due'\n", "Orrore! java.io.EOFException"),
              lines.subList(8, lines.size()));
  }

  @Test
  public void reportsWhenTheInquiryFindsNoDevice() throws Exception {
      // No peer is started here, so the inquiry finds no device.
      assertEquals(Arrays.asList("Inquiriy completata. Inizio scoperta servizi...\n",
              "Non riesco a partire con la scoperta servizi. java.lang.NullPointerException: RemoteDevice is null"),
              runUntil("Non riesco"));
  }
}
