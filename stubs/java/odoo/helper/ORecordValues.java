// Stand-in (stubs/) for the Odoo client library's record values: the field values that
// ServerDataHelper sends to the server, by field name.
package odoo.helper;

import java.util.HashMap;

public class ORecordValues extends HashMap<String, Object> {
}
