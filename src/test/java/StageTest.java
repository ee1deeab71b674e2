import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** How Stage reads one line of a bundled text resource after its 4-byte header. */
public class StageTest {
    @Test
    public void theFirstLineKeepsItsFirstByteAndALastLineWithNoNewlineIsRead() throws Exception {
        Stage stage = new Stage(8);
        assertEquals("ab\n", new String(stage.readResourceLine("/lines.txt", 1), "UTF-8"));
        assertEquals("cd", new String(stage.readResourceLine("/lines.txt", 2), "UTF-8"));
    }
}
