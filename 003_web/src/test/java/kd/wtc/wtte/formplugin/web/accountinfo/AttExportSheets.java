package kd.wtc.wtte.formplugin.web.accountinfo;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/** Reads back the file that an export's download address names. */
final class AttExportSheets {

    private AttExportSheets() {
    }

    static String text(String url) throws Exception {
        Path file = Path.of(URI.create(url.substring(0, url.indexOf('?'))));
        return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
    }
}
