import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/** A test that starts phones: each gets a home folder for its record stores, and its phones are closed after it. */
public abstract class PhoneTest {
    /**
     * A new temporary home for each test, so no saves carry over between tests.
     */
    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    @After
    public void leave() throws Exception {
        Phone.closeAll();
    }
}
