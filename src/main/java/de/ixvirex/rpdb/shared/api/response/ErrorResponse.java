package de.ixvirex.rpdb.shared.api.response;

import java.util.List;
import java.util.stream.Collectors;

import app.attribute.JsonMapper;

/**
 * Error payload that fromJson reads from JSON, where it sits wrapped under an error key (see
 * Container).
 */
public class ErrorResponse {
    String message;

    String id;

    String detailedErrorDescription;

    String path;

    Short code;

    /**
     * Holds the java line as string of the exception origin.
     */
    String line;

    /**
     * Holds the java file of the exception origin.
     */
    String file;

    List<String> backtrace;


    public ErrorResponse() {
    }

    public ErrorResponse(String message, String id, String path, Short code) {
        this.message = message;
        this.id = id;
        this.path = path;
        this.code = code;
    }


    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Short getCode() {
        return code;
    }

    public void setCode(Short code) {
        this.code = code;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }


    public String getDetailedErrorDescription() {
        return detailedErrorDescription;
    }



    /**
     * Generates a string out of an ErrorResponse
     * @return generated string out of this object
     */
    public String toString(String tab) {
        // Path and Detail lines are added only when set, and file, line and trace only when line
        // is non-null. The trace shows at most the first six backtrace entries and, unlike the
        // other lines, ends without a newline.
        return tab + " Message -> " + message + "\n" +
                tab + " ID    \t-> " + id + "\n" +
                (path != null ? tab + " Path  \t-> " + path + "\n" : "") + // only if a path was given
                tab + " Code  \t-> " + code + "\n" +
                ((detailedErrorDescription != null && !detailedErrorDescription.isBlank()) ? tab + " Detail -> " + detailedErrorDescription + "\n" : "") + // only if a detail error description was given
                (line == null ? "" :
                tab + " File \t-> " + file + "#" + line + "\n" +
                tab + " trace \t->\n" + tab + "    " + backtrace.stream().limit(6).map(String::toString).collect(Collectors.joining("\n" + tab + "    ")));
    }
    @Override
    public String toString() {
        // With an empty tab, every line starts with a single space.
        return toString("");
    }



    /**
     * Returns only the inner error object; the surrounding envelope is discarded.
     */
    public static ErrorResponse fromJson(String json) {
        return new JsonMapper().fromJson(json, Container.class).error;
    }


    /**
     * Envelope type used only to unwrap the error object in fromJson.
     */
    public static class Container {
        public ErrorResponse error;
    }
}
