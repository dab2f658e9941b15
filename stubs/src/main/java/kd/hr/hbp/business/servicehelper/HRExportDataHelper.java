// Replacement of the outside module kd.hr.hbp: writes an export sheet to a file and gives its address.
package kd.hr.hbp.business.servicehelper;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public final class HRExportDataHelper {

    private HRExportDataHelper() {
    }

    /**
     * Writes the rows as a CSV file (UTF-8; a caption line, then one line per row in the order of
     * the head) named after the sheet in java.io.tmpdir. The address is the file's URI with the
     * sheet's name as a query parameter, so that callers can append parameters with "&".
     */
    public static String getExportExcelUrl(String name, List<Map<String, Object>> rows, List<HRExportHeadObject> head) throws IOException {
        StringBuilder text = new StringBuilder();
        text.append(head.stream().map(column -> cell(column.caption)).collect(Collectors.joining(","))).append("\r\n");
        for (Map<String, Object> row : rows) {
            text.append(head.stream().map(column -> cell(row.get(column.getColumnId()))).collect(Collectors.joining(","))).append("\r\n");
        }
        String fileName = name.replaceAll("[\\\\/:*?\"<>|]", "_") + ".csv";
        File file = new File(System.getProperty("java.io.tmpdir"), fileName);
        Files.write(file.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
        return file.toURI().toASCIIString() + "?name=" + URLEncoder.encode(fileName, StandardCharsets.UTF_8);
    }

    private static String cell(Object value) {
        String text = value == null ? "" : String.valueOf(value);
        if (text.contains(",") || text.contains("\"") || text.contains("\n") || text.contains("\r")) {
            return '"' + text.replace("\"", "\"\"") + '"';
        }
        return text;
    }
}
