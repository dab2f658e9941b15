// Host platform stand-in: a logger, over java.util.logging; "{}" in a message takes the next argument.
package kd.bos.logging;

import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Log {

    private final Logger logger;

    Log(String name) {
        this.logger = Logger.getLogger(name);
    }

    public void info(String message, Object... args) {
        log(Level.INFO, message, args);
    }

    public void error(String message, Throwable e) {
        logger.log(Level.SEVERE, message, e);
    }

    /** An error message; "{}" takes the next argument (a Throwable last is logged with it). */
    public void error(String message, Object... args) {
        log(Level.SEVERE, message, args);
    }

    public void error(Throwable e) {
        logger.log(Level.SEVERE, String.valueOf(e.getMessage()), e);
    }

    private void log(Level level, String message, Object... args) {
        if (!logger.isLoggable(level)) {
            return;
        }
        StringBuilder text = new StringBuilder();
        int from = 0;
        int arg = 0;
        for (int at = message.indexOf("{}"); at >= 0 && arg < args.length; at = message.indexOf("{}", from)) {
            text.append(message, from, at).append(show(args[arg++]));
            from = at + 2;
        }
        text.append(message.substring(from));
        Throwable thrown = args.length > arg && args[args.length - 1] instanceof Throwable ? (Throwable) args[args.length - 1] : null;
        logger.log(level, text.toString(), thrown);
    }

    private static String show(Object value) {
        return value instanceof Object[] ? Arrays.deepToString((Object[]) value) : String.valueOf(value);
    }
}
