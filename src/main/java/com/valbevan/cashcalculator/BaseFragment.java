package com.valbevan.cashcalculator;

import android.support.v4.app.Fragment;
import android.util.Log;

/**
 * Base class for fragments with some common logging functionality.  
 *
 */
public class BaseFragment extends Fragment {

    /**
     * Print the given string to logcat with the tag set to a shorter version of the actual class that can be filtered in
     * logcat
     * 
     * @param mesg Message to log
     */
    protected void log(String mesg) {
        // Log where we can filter by class name or tag!
        String fullClassName = this.getClass().getName();
        // Make it shorter by taking off package name
        String packageName = this.getClass().getPackage().toString().replace("package ", "");
        // For example, "com.valbevan.cashcalculator.Foo" gives the tag "Foo".
        String className = fullClassName.replace(packageName + ".", "");
        // Logged at debug level, under the short class name as the tag.
        Log.d(className, mesg);
    }

}
