/*
 * Filters directory listings to names ending in any given suffix, case-sensitively; suffixes need
 * no dot, and an empty suffix list accepts nothing.
 */
package gem;

import java.io.File;
import java.io.FilenameFilter;

public class OnlyIni implements FilenameFilter {
    private String[] multiExt;

        public OnlyIni(String... multiExt) {
            this.multiExt = multiExt;
        }

        @Override
        public boolean accept(File dir, String name) {
            for (String tempExt: multiExt) {
                if (name.endsWith(tempExt)) {
                    return true;
                }
            }
            return false;
        }
    }
