/*
 * Translates JSON field names into fixed integer indices for a reader built on Gson's streaming
 * JsonReader. The fifty names map to 0 through 49 in the same order as FieldNameTable's array, so
 * an index read here writes back as the same name there.
 */
package app.attribute;

import java.io.IOException;

import com.google.gson.stream.JsonReader;
import java.util.HashMap;
import java.util.Map;

public final class FieldIndexMap implements FieldIndexResolver {
  /**
   * Keys are exact, case-sensitive field names; the map is filled once during class initialization
   * and not changed afterwards.
   */
  private static final Map<String, Integer> indexByName;
  
  static {
    Map<String, Integer> tmp = new HashMap<>();
    tmp.put("creation_time", 0);
    tmp.put("backtrace", 1);
    tmp.put("execution_response", 2);
    tmp.put("type", 3);
    tmp.put("path", 4);
    tmp.put("date_time", 5);
    tmp.put("id", 6);
    tmp.put("exec_response", 7);
    tmp.put("name_short", 8);
    tmp.put("detailedErrorDescription", 9);
    tmp.put("default_timeout", 10);
    tmp.put("parameter_id", 11);
    tmp.put("socketExecutionResponse", 12);
    tmp.put("version", 13);
    tmp.put("entry", 14);
    tmp.put("name", 15);
    tmp.put("FORMATTER", 16);
    tmp.put("position", 17);
    tmp.put("parameters", 18);
    tmp.put("entry_id", 19);
    tmp.put("response_code", 20);
    tmp.put("code", 21);
    tmp.put("isEntry", 22);
    tmp.put("line", 23);
    tmp.put("icon", 24);
    tmp.put("force_parameter", 25);
    tmp.put("update", 26);
    tmp.put("force_preset", 27);
    tmp.put("preset", 28);
    tmp.put("error", 29);
    tmp.put("date_time_execution", 30);
    tmp.put("enabled", 31);
    tmp.put("allow_delayed_execution", 32);
    tmp.put("file", 33);
    tmp.put("rights", 34);
    tmp.put("client", 35);
    tmp.put("attribute", 36);
    tmp.put("sort_order", 37);
    tmp.put("value", 38);
    tmp.put("FORMATTER_PRETTY", 39);
    tmp.put("creator", 40);
    tmp.put("execute_always", 41);
    tmp.put("version_date", 42);
    tmp.put("normalExecutionDone", 43);
    tmp.put("message", 44);
    tmp.put("presets", 45);
    tmp.put("response", 46);
    tmp.put("default_right", 47);
    tmp.put("attributes", 48);
    tmp.put("no_db", 49);
    indexByName = tmp;
  }

  @Override
  public int indexOf(JsonReader jsonReader) throws IOException {
    // nextName consumes the name token, so the reader must be positioned at a name inside an
    // object, and its next token is then that field's value.
    String fieldName = jsonReader.nextName();
    Integer index = indexByName.get(fieldName);
    // Unknown names yield -1, e.g. "Name" gives -1 while "name" gives 15.
    return (index == null) ? -1 : index;
  }
}
