/*
 * Wraps each model operation in a JSON-RPC 2.0 request whose params name the object service and
 * execute_kw. The call carries the user's database, user id, password, the model name, the method
 * and positional arguments. It posts this to the server URL plus /jsonrpc and returns the result
 * member. createOnServer, updateOnServer and read only shape arguments and results; every network
 * and parsing step lives in execute.
 */
package com.briroto.odoo.projectpanda.core.orm;

import com.briroto.odoo.projectpanda.core.support.OUser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import odoo.helper.ORecordValues;

/**
 * Calls the user's Odoo server for one model, through its external JSON-RPC API (execute_kw at
 * /jsonrpc). A call that fails, or that the server answers with an error, throws
 * IllegalStateException.
 */
public class ServerDataHelper {
    private final OModel mModel;
    private final OUser mUser;

    public ServerDataHelper(OModel model, OUser user) {
        mModel = model;
        mUser = user;
    }

    /**
     * Returns the new record's server id.
     */
    public int createOnServer(ORecordValues values) {
        // The arguments are a one-element list holding the values object. The server answers with
        // the new id as a JSON number.
        Object id = execute("create", new JSONArray().put(new JSONObject(values)));
        return ((Number) id).intValue();
    }

    public void updateOnServer(ORecordValues values, int id) {
        // write takes [[id], values]; its result is ignored.
        execute("write", new JSONArray().put(new JSONArray().put(id)).put(new JSONObject(values)));
    }

    /**
     * The record's fields as the server reads them: a many2one as [id, name], a one2many as a list
     * of ids, an unset value as false.
     */
    public JSONObject read(int id, List<String> fields) {
        // Example: read(12, [name, partner_id]) sends [[12], ["name", "partner_id"]]. The reply is
        // a list of records; only the first is used, and the result is null when the list is
        // empty.
        JSONArray records = (JSONArray) execute("read",
                new JSONArray().put(new JSONArray().put(id)).put(new JSONArray(fields)));
        return records.optJSONObject(0);
    }

    private Object execute(String method, JSONArray args) {
        try {
            // The trailing empty object holds execute_kw's keyword arguments, left empty.
            JSONArray callArgs = new JSONArray().put(mUser.getDatabase()).put(mUser.getUserId())
                    .put(mUser.getPassword()).put(mModel.getModelName()).put(method).put(args)
                    .put(new JSONObject());
            JSONObject request = new JSONObject().put("jsonrpc", "2.0").put("method", "call")
                    .put("id", 1).put("params", new JSONObject().put("service", "object")
                            .put("method", "execute_kw").put("args", callArgs));
            HttpURLConnection connection = (HttpURLConnection) new URL(mUser.getServerUrl() + "/jsonrpc")
                    .openConnection();
            // Timeouts are in milliseconds: 10 s to connect and 30 s waiting for data.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            OutputStream out = connection.getOutputStream();
            out.write(request.toString().getBytes("UTF-8"));
            out.close();
            // getInputStream throws IOException for an HTTP error status, which ends in the
            // wrapped IllegalStateException.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads to end of stream in 4096-byte chunks; the whole reply is held in memory before
            // parsing.
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            JSONObject response = new JSONObject(body.toString("UTF-8"));
            if (response.has("error")) {
                JSONObject error = response.getJSONObject("error");
                // Prefers the more detailed message under error.data when present.
                JSONObject data = error.optJSONObject("data");
                // This exception passes through unchanged, since the catch below covers only
                // IOException and JSONException.
                throw new IllegalStateException(data != null ? data.optString("message") : error.optString("message"));
            }
            // get throws JSONException when result is missing, which is reported as a failed call.
            return response.get("result");
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(method + " " + mModel.getModelName() + " failed", e);
        }
    }
}
