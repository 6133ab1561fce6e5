/*
 * Writes a JSON field name chosen by integer index through Gson's JsonWriter, the reverse of
 * FieldIndexMap's lookup.
 */
package app.attribute;

import java.io.IOException;

import com.google.gson.stream.JsonWriter;

public final class FieldNameTable implements FieldNameWriter {
  /**
   * Array position is the index, so valid indices run from 0 to 49.
   */
  private static final String[] fieldNames = {
    "creation_time", 
    "backtrace", 
    "execution_response", 
    "type", 
    "path", 
    "date_time", 
    "id", 
    "exec_response", 
    "name_short", 
    "detailedErrorDescription", 
    "default_timeout", 
    "parameter_id", 
    "socketExecutionResponse", 
    "version", 
    "entry", 
    "name", 
    "FORMATTER", 
    "position", 
    "parameters", 
    "entry_id", 
    "response_code", 
    "code", 
    "isEntry", 
    "line", 
    "icon", 
    "force_parameter", 
    "update", 
    "force_preset", 
    "preset", 
    "error", 
    "date_time_execution", 
    "enabled", 
    "allow_delayed_execution", 
    "file", 
    "rights", 
    "client", 
    "attribute", 
    "sort_order", 
    "value", 
    "FORMATTER_PRETTY", 
    "creator", 
    "execute_always", 
    "version_date", 
    "normalExecutionDone", 
    "message", 
    "presets", 
    "response", 
    "default_right", 
    "attributes", 
    "no_db", 
  };

  @Override
  public void writeName(JsonWriter jsonWriter, int index) throws IOException {
    // Index 15 writes "name"; an index outside 0 to 49 throws ArrayIndexOutOfBoundsException
    // before anything is written.
    jsonWriter.name(fieldNames[index]);
  }
}
