/*
 * Command-line entry that loads Jetifier's default config, builds a processor and transforms the
 * file given as the first argument into the path given as the second.
 */
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.*;
import java.io.File;
import java.util.Set;

class Jet {
    public static void main(String[] a) {
        Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(), false, false, true, false, false, null)
            .transform2(Set.of(new FileMapping(new File(a[0]), new File(a[1]))), true, false);
    }
}
