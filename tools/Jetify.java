/*
 * Runs Jetifier once with its bundled default config, turning the file or archive named by the
 * first argument into the one named by the second; with fewer than two arguments it throws before
 * any transform starts.
 */
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import com.android.tools.build.jetifier.processor.TimestampsPolicy;
import java.io.File;
import java.util.Set;

/** Rewrites a library's android.support references to AndroidX with Android's Jetifier. Args: in, out. */
public class Jetify {
  public static void main(String[] args) {
    Processor.Companion.createProcessor4(ConfigParser.INSTANCE.loadDefaultConfig(), false, false, true, false, false, null,
        TimestampsPolicy.Companion.getKEEP_PREVIOUS()).transform2(Set.of(new FileMapping(new File(args[0]), new File(args[1]))), true, false);
  }
}
