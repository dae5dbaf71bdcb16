/*
 * Static logging helpers that send text to Android's Log and Toast. Almost every method first
 * checks the constant _DEBUG, which is false, so those calls do nothing; the variants taking
 * isPrint = true, i(String, Object...) and printMandatory still produce output. The d, i and e
 * methods build their text through makeLogText, which pretty-prints JSON-looking strings and
 * appends the caller's file and line. The overloads of printObject, printStackTrace and printError
 * fill in the default tag TAG and pass through to one full version that does the work.
 */
package kr.elbeza.minime;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import java.util.Locale;

import kr.elbeza.minime.common.util.JsonUtil;

import org.json.JSONObject;

public class DebugManager {

    /**
     * Chunk size for recursiveLogD, which splits longer text into several Log.d calls.
     */
    private static final int MESSAGE_MAX_LENGTH = 3000;

    private static final String TAG_TEST = "DEBUG_MANAGER";
    private static final String TAG = "COLONY";
    /**
     * Appends the caller location to a message: the message, then a new line with "at
     * class.method(file:line)".
     */
    private static final String LOG_PATTERN = "%s \n\tat %s.%s(%s:%d)";

    public static final boolean _DEBUG = false;
    public static final boolean _DEBUG_CONNECTION_DETAIL = false;

    private static final String filter = TAG;

    public static void init() {
        if (_DEBUG) {
            Log.e(TAG, "init debug mode");
        }
    }

    // android.os.Debug 모듈로 교체할 수 있음
    public static void printMemoryStatus(Context context) {
        if (_DEBUG) {
            Runtime runtime = Runtime.getRuntime();

            long limit = runtime.maxMemory();
            long total = runtime.totalMemory();
            long used = total - runtime.freeMemory();

            String unit = "M";
            // Divides byte counts by 1048576 (1024*1024) to give MiB; a maxMemory of 268435456
            // bytes prints as "M : 256.00M".
            String msg = String.format("M : %.2f%s, T : %.2f%s, U : %.2f%s", limit / 1048576.0f, unit, total / 1048576.0f, unit, used / 1048576.0f, unit);

            Log.i(filter, msg);
        }
    }

    public static void d(Object... args) {
        if (_DEBUG) {
            String txt = makeLogText(args);
            Log.d(TAG_TEST, txt);
        }
    }

    public static void d(String tag, Object... args) {
        if (_DEBUG) {
            String txt = makeLogText(args);
            if (TextUtils.isEmpty(tag)) {
                tag = TAG;
            }
            Log.d(tag, txt);
        }
    }

    public static void i(Object... args) {
        if (_DEBUG) {
            String txt = makeLogText(args);
            Log.i(TAG, txt);
        }
    }

    /**
     * This method has no _DEBUG check: with no args it logs the tag text itself as the message
     * under TAG, and when args are given it logs nothing.
     */
    public static void i(String tag, Object... args) {
        if (args == null || args.length == 0) {
            Log.i(TAG, tag);
        }
    }

    public static void e(Object... args) {
        if (_DEBUG) {
            String txt = makeLogText(args);
            Log.e(TAG, txt);
        }
    }

    public static void e(String tag, Object... args) {
        if (!_DEBUG) {
            return;
        }

        // When there are no args, the tag string becomes the message and is logged under TAG;
        // otherwise the formatted args go out under the given tag.
        if (args == null || args.length == 0) {
            Log.e(TAG, tag);
        } else {
            String txt = makeLogText(args);
            Log.e(tag, txt);
        }
    }

    public static void l() {
        if (_DEBUG) {
            StackTraceElement[] list = Thread.currentThread().getStackTrace();
            StringBuilder sb = new StringBuilder();
            sb.append("TRACE - [");
            // Starts at index 3 so that the stack-capture frames and l itself are left out, and
            // the trace begins at l's caller.
            for (int i = 3; i < list.length; ++i) {
                sb.append(list[i].getClassName()).append(".").append(list[i].getMethodName());
                if (i < list.length - 1) {
                    sb.append(" ");
                }
            }
            sb.append("]");
            String msg = sb.toString();
            printLog(msg);
        }
    }


    public static String printObject(Object object, String... prefix_string) {
        return printObject(TAG, object, prefix_string);
    }

    public static String printObject(Object object, boolean isPrint, String... prefix_string) {
        return printObject(TAG, object, isPrint, prefix_string);
    }

    public static String printObject(String tag, Object object, String... prefix_string) {
        return printObject(tag, object, false, prefix_string);
    }

    public static void printObjectWithWarning(Object object, String... prefix_string) {
        if (_DEBUG) {
            printObjectWithWarning(TAG, object, prefix_string);
        }
    }

    public static void printObjectWithWarning(String tag, Object object, String... prefix_string) {
        if (_DEBUG) {
            String output = printObject(tag, object, prefix_string);
            Log.w(tag, output);
        }
    }

    /**
     * object must be non-null because getClass() is called on it. Prefix strings are joined with
     * trailing spaces, so prefixes "A","B" give "A B (pkg.Type) : {json}". The result is returned
     * for callers to reuse, and null comes back when neither _DEBUG nor isPrint is true.
     */
    public static String printObject(String tag, Object object, boolean isPrint, String... prefix_string) {
        if (_DEBUG || isPrint) {
            String type = object.getClass().getCanonicalName();

            String result_json;
            try {
                // A failed JSON conversion is replaced with fixed text, so the output is still
                // built and logged.
                result_json = JsonUtil.makeJson(object);
            } catch (Exception e) {
                e.printStackTrace();
                result_json = "object convert to string is fail";
            }

            StringBuffer prefix = new StringBuffer();
            for (int i = 0; i < prefix_string.length; i++) {
                prefix.append(prefix_string[i]).append(" ");
            }

            String output = prefix.toString() + "(" + type + ") : " + result_json;

            printLog(TAG, output);

            return output;
        }
        return null;
    }


    public static void printLog(String log) {
        if (_DEBUG) {
            Log.e(TAG, "LOG:" + log);
        }
    }

    public static void printLog(String pkgFilter, String log) {
        if (_DEBUG) {
            Log.d(pkgFilter, log);
        }
    }

    public static void printLogConnectionDetail(String tag, String log) {
        if (_DEBUG_CONNECTION_DETAIL) {
            Log.d(tag, log);
        }
    }

    public static void printError(String errorMessage) {
        printError(TAG, errorMessage);
    }

    public static void printError(String tag, String errorMessage) {
        if (_DEBUG) {
            Log.e(tag, "ERROR:" + errorMessage);
        }
    }

    /**
     * Any exception from creating or showing the toast is swallowed. The toast sits at the
     * top-left corner, 100 pixels down.
     */
    @SuppressWarnings("deprecation")
    public static void toast(Context context, String message) {
        try {
            if (_DEBUG) {
                Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.LEFT | Gravity.TOP, 0, 100);
                toast.show();
            }
        } catch (Exception e) {
        }
    }

    public static void toastDeveloperMsg(Context context) {
        if (_DEBUG) {
            toast(context, "DEBUG MODE");
        }
    }

    public static void printMandatory(String tag, String text) {
        // This method is not gated by _DEBUG. Frame index 3 is the method that called
        // printMandatory, so the warning ends with that caller's class$method():line.
        Log.w(tag, text + " @ [" + Thread.currentThread().getStackTrace()[3].getClassName() + "$" + Thread.currentThread().getStackTrace()[3].getMethodName() + "():"
                                + Thread.currentThread().getStackTrace()[3].getLineNumber() + "]");
    }

    public static void printWarning(String message) {
        if (_DEBUG) {
            printWarning(TAG, "WARN:" + message);
        }
    }

    public static void printWarning(String tag, String warningMessage) {
        if (_DEBUG) {
            Log.w(tag, warningMessage);
        }
    }

    /**
     * The first argument becomes the message text and the log tag is always TAG.
     */
    public static void printError(String tag, Exception error) {
        printError(TAG, tag, error);
    }

    public static void printError(String tag, String logMessage, Exception error) {
        if (_DEBUG) {
            String stackTrace = "";
            if (error != null) {
                // A null exception is allowed: only logMessage is logged, with no trace attached.
                stackTrace = "\n" + printStackTrace(error);
            }
            Log.e(tag, logMessage + stackTrace);
        }
    }

    public static String printStackTrace(Exception e) {
        return printStackTrace(TAG, e);
    }

    public static String printStackTrace(String tag, Exception e) {
        return printStackTrace(tag, e.getStackTrace());
    }

    public static String printStackTrace(StackTraceElement[] stackTraceElements) {
        return printStackTrace(TAG, stackTraceElements);
    }

    public static String printStackTrace(String tag, StackTraceElement[] stackTraceElements) {
        return printStackTrace(tag, stackTraceElements, false);
    }

    public static String printStackTrace(String tag, StackTraceElement[] stackTraceElements, boolean isPrint) {
        if (_DEBUG || isPrint) {
            StringBuffer sb = new StringBuffer();
            // Writes one line per frame under a "**STACK TRACE **" header. It both logs the text
            // and returns it, and returns null when neither _DEBUG nor isPrint is set.
            for (int i = 0; i < stackTraceElements.length; i++) {
                sb.append(stackTraceElements[i].toString() + "\n");
            }
            String errormessage = "**STACK TRACE **\n" + sb.toString();
            Log.e(tag, errormessage);

            return errormessage;
        }
        return null;
    }

    /**
     * Log.d 에서 3000자 이상 데이터를 정삭적으로 출력하지 못하기 때문에 3000자 단위로 쪼개서 해당 소스 더보기 형태로 출력한다.
     */
    private static void recursiveLogD(String tag, String text, String className, String methodName, String fileName, int lineNo) {
        if (TextUtils.isEmpty(text)) {
            return;
        }

        String newTag = tag;

        if (TextUtils.isEmpty(tag)) {
            newTag = TAG;
        }

        int length = text.length();

        // For example, 7000 characters log the first 3000 under the given tag, then recurse with
        // "--- more ---" as the tag: 3000 more, then the last 1000, making three Log.d calls in
        // total.
        if (length > MESSAGE_MAX_LENGTH) {

            String cut = TextUtils.substring(text, 0, MESSAGE_MAX_LENGTH);

            Log.d(newTag, String.format(Locale.getDefault(), LOG_PATTERN, cut, className, methodName, fileName, lineNo));

            recursiveLogD("--- more ---", TextUtils.substring(text, MESSAGE_MAX_LENGTH, length), className, methodName, fileName, lineNo);
        } else {
            Log.d(newTag, String.format(Locale.getDefault(), LOG_PATTERN, text, className, methodName, fileName, lineNo));
        }
    }

    private static void recursiveLogD(String text, String className, String methodName, String fileName, int lineNo) {
        recursiveLogD(null, text, className, methodName, fileName, lineNo);
    }


    public static void printErrorWithTopOfStackTrace(String tag, Exception e) {
        printErrorWithTopOfStackTrace(TAG, tag, e);
    }

    public static void printErrorWithTopOfStackTrace(String tag, String logMessage, Exception e) {
        if (_DEBUG) {
            String logText = logMessage;
            if (e == null) {
                Log.e(tag, logText);
            } else {
                StackTraceElement[] stackTraceElements = e.getStackTrace();
                // Logs only the top frame (class.method(file:line)) after the exception's
                // toString; an exception whose stack trace is empty produces no output.
                if (stackTraceElements != null && stackTraceElements.length > 0) {
                    logText = logText + "\n(" + e.toString() + ")\n";
                    logText = logText + "**STACK TRACE **\n" + stackTraceElements[0].getClassName() + "." + stackTraceElements[0].getMethodName() + "("
                            + stackTraceElements[0].getFileName() + ":" + stackTraceElements[0].getLineNumber() + ")";
                    Log.e(tag, logText);
                }
            }
        }
    }

    private static String makeLogText(Object... args) {
        StringBuilder textBuilder = new StringBuilder();

        try {
            for (Object arg : args) {
                if (arg instanceof String) {
                    String str = (String) arg;
                    // Only strings starting exactly with {" are parsed as JSON and printed with an
                    // indent of 4.
                    if (str.indexOf("{\"") == 0) {
                        JSONObject json = new JSONObject(str);
                        textBuilder.append("\n").append(json.toString(4)).append("\n");
                    } else {
                        textBuilder.append(arg);
                    }
                } else {
                    textBuilder.append(arg);
                }

                textBuilder.append(' ');
            }
        } catch (Exception e) {
            Log.d(TAG_TEST, e.getMessage() + " ====> " + e.toString());
        }

        // Index 4 skips the stack-capture frames, makeLogText and the public d/i/e method, so the
        // suffix points to the code that called d, i or e; calling makeLogText through any other
        // depth would name the wrong frame.
        StackTraceElement caller = Thread.currentThread().getStackTrace()[4];
        String callerFileName = caller.getFileName();
        int callerLine = caller.getLineNumber();
        textBuilder.append(String.format("(%s:%d)", callerFileName, callerLine));
        return textBuilder.toString();
    }

}
