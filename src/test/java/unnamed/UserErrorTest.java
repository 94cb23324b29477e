package unnamed;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Set;

import org.junit.Test;

public class UserErrorTest {

    /**
     * Every error number that the code raises loads its settings and message file. A missing
     * resource would open the report prompt instead, which blocks until the timeout.
     */
    @Test(timeout = 60000)
    public void everyUsedErrorNumberBuildsItsMessage() throws Exception {
        Method build = UserError.class.getDeclaredMethod("buildContent");
        build.setAccessible(true);
        Set numbers = SourceNames.find("new UserError\\(\\s*(\\d+)");
        assertTrue(numbers.size() > 60);

        for (Object n : numbers) {
            UserError error = new UserError(Integer.parseInt((String) n), "Detail from the caller");
            assertTrue(n + ": " + error.getSummary(), error.getSummary().indexOf("Title            : null") < 0);
            String text = (String) build.invoke(error);
            assertTrue(n + ": " + text, !text.startsWith("\n") && text.endsWith("Detail from the caller\n"));
        }
    }
}
