import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

/** Runs in a JVM of its own, where no radio has ever been reached. */
public class bt_client2NoRadioTest {

  @Test
  public void withoutARadioShowsOnlyTheInitialError() throws Exception {
      assertEquals(Arrays.asList("Errore iniziale"), bt_client2Test.runUntil("Errore iniziale"));
  }
}
