// Stand-in for ACRA's @ReportsCrashes (crash reporting; not served): the annotation only, with the
// elements the application sets. ACRA.init is never called, so nothing reads it.
package org.acra.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ReportsCrashes {
    String applicationLogFile() default "";

    String formKey() default "";

    int socketTimeout() default 5000;
}
