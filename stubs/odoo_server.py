#!/usr/bin/env python3
# Stand-in for the Odoo server (stubs/): in-memory JSON-RPC execute_kw with create/write/read, for tests and local runs.
"""POST /jsonrpc with {"method":"call","params":{"service":"object","method":"execute_kw",
"args":[db, uid, password, model, method, args, kwargs]}}. Records live in memory only."""
import argparse
import json
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

MANY2ONE = {
    "project.task": {"project_id": "project.project", "user_id": "res.users",
                     "reviewer_id": "res.users", "stage_id": "project.task.type"},
    "project.task.work": {"task_id": "project.task", "user_id": "res.users"},
    "project.issue": {"partner_id": "res.partner", "user_id": "res.users", "project_id": "project.project",
                      "task_id": "project.task", "stage_id": "project.task.type"},
    "project.project": {"partner_id": "res.partner"},
}
ONE2MANY = {"project.task": {"work_ids": ("project.task.work", "task_id")}}  # field -> (model, back column)
COMPUTED = {"project.task": ["effective_hours"]}


class RpcError(Exception):
    def __init__(self, message, name="odoo.exceptions.UserError"):
        super().__init__(message)
        self.name = name


class Store:
    def __init__(self):
        self.lock = threading.Lock()
        self.records = {}  # model -> {id: {field: value}}
        self.next_id = {}  # model -> next id

    def table(self, model):
        return self.records.setdefault(model, {})

    def get(self, model, rid):
        rec = self.table(model).get(rid) if is_int(rid) else None
        if rec is None:
            raise RpcError("Record does not exist or has been deleted. (%s, %r)" % (model, rid),
                           "odoo.exceptions.MissingError")
        return rec

    def create(self, model, vals):
        if not isinstance(vals, dict):
            raise RpcError("create expects a dict of values", "builtins.ValueError")
        rid = self.next_id.get(model, 1)
        self.next_id[model] = rid + 1
        self.table(model)[rid] = {}
        try:
            self.write(model, [rid], vals)
        except Exception:
            del self.table(model)[rid]
            raise
        return rid

    def write(self, model, ids, vals):
        if not isinstance(vals, dict):
            raise RpcError("write expects a dict of values", "builtins.ValueError")
        recs = [self.get(model, rid) for rid in ids]
        for rid, rec in zip(ids, recs):
            for field, value in vals.items():
                if field in ONE2MANY.get(model, {}):
                    self.apply_commands(model, field, rid, value)
                elif field in COMPUTED.get(model, []):
                    continue  # computed fields are never stored
                elif field in MANY2ONE.get(model, {}):
                    rec[field] = m2o_id(field, value)
                else:
                    rec[field] = value
        return True

    def apply_commands(self, model, field, rid, commands):
        line_model, back = ONE2MANY[model][field]
        for cmd in commands or []:
            if not isinstance(cmd, (list, tuple)) or not cmd:
                continue
            if cmd[0] == 0 and len(cmd) >= 3:
                self.create(line_model, dict(cmd[2] or {}, **{back: rid}))
            elif cmd[0] == 1 and len(cmd) >= 3:
                self.write(line_model, [cmd[1]], cmd[2] or {})
            elif cmd[0] == 2 and len(cmd) >= 2:
                self.get(line_model, cmd[1])
                del self.table(line_model)[cmd[1]]

    def read(self, model, ids, fields):
        out = []
        for rid in ids:
            rec = self.get(model, rid)
            names = fields or (list(rec) + list(ONE2MANY.get(model, {})) + COMPUTED.get(model, []))
            row = {"id": rid}
            for f in names:
                if f != "id":
                    row[f] = self.field_value(model, rid, rec, f)
            out.append(row)
        return out

    def field_value(self, model, rid, rec, field):
        if field in ONE2MANY.get(model, {}):
            line_model, back = ONE2MANY[model][field]
            return sorted(i for i, r in self.table(line_model).items() if r.get(back) == rid)
        if model == "project.task" and field == "effective_hours":
            lines = self.table("project.task.work").values()
            return float(sum(r.get("hours") or 0.0 for r in lines if r.get("task_id") == rid))
        value = rec.get(field, False)
        related = MANY2ONE.get(model, {}).get(field)
        if related and value:
            return [value, self.table(related).get(value, {}).get("name", False)]
        return value


def is_int(v):
    return isinstance(v, int) and not isinstance(v, bool)


def m2o_id(field, value):
    if isinstance(value, (list, tuple)) and value:
        value = value[0]
    if value is False or value is None or is_int(value):
        return value or False
    raise RpcError("Invalid many2one value for %s: %r" % (field, value), "builtins.ValueError")


def id_list(value):
    ids = [value] if is_int(value) else value
    if not isinstance(ids, list) or not all(is_int(i) for i in ids):
        raise RpcError("Expected a list of integer ids, got %r" % (value,), "builtins.ValueError")
    return ids


STORE = Store()


def execute_kw(model, method, args, kwargs):
    if not isinstance(model, str) or not isinstance(args, list) or not isinstance(kwargs, dict):
        raise RpcError("Bad execute_kw arguments", "builtins.TypeError")
    with STORE.lock:
        if method == "create":
            if not args:
                raise RpcError("create needs values", "builtins.TypeError")
            vals = args[0]
            if isinstance(vals, list):
                ids = [STORE.create(model, v) for v in vals]
                return ids[0] if len(ids) == 1 else ids
            return STORE.create(model, vals)
        if method == "write":
            if len(args) < 2:
                raise RpcError("write needs ids and values", "builtins.TypeError")
            return STORE.write(model, id_list(args[0]), args[1])
        if method == "read":
            if not args:
                raise RpcError("read needs ids", "builtins.TypeError")
            fields = args[1] if len(args) > 1 else kwargs.get("fields")
            if fields and not (isinstance(fields, list) and all(isinstance(f, str) for f in fields)):
                raise RpcError("fields must be a list of names", "builtins.TypeError")
            return STORE.read(model, id_list(args[0]), fields or [])
    raise RpcError("The method '%s' does not exist on the model '%s'" % (method, model),
                   "builtins.AttributeError")


def dispatch(body):
    params = body.get("params") or {}
    if params.get("service") != "object":
        raise RpcError("Unknown service %r" % params.get("service"), "builtins.KeyError")
    if params.get("method") != "execute_kw":
        raise RpcError("Unknown method %r" % params.get("method"), "builtins.AttributeError")
    args = params.get("args")
    if not isinstance(args, list) or len(args) < 5:
        raise RpcError("execute_kw expects [db, uid, password, model, method, args, kwargs]",
                       "builtins.TypeError")
    return execute_kw(args[3], args[4], args[5] if len(args) > 5 else [], args[6] if len(args) > 6 else {})


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        if self.path != "/jsonrpc":
            return self.send_error(404)
        rid = None
        try:
            body = json.loads(self.rfile.read(int(self.headers.get("Content-Length") or 0)) or b"null")
            if not isinstance(body, dict):
                raise RpcError("Request body must be a JSON object", "builtins.ValueError")
            rid = body.get("id")
            reply = {"jsonrpc": "2.0", "id": rid, "result": dispatch(body)}
        except Exception as e:  # every failure becomes an Odoo-style error answer
            name = e.name if isinstance(e, RpcError) else "builtins." + type(e).__name__
            reply = {"jsonrpc": "2.0", "id": rid, "error": {"code": 200, "message": "Odoo Server Error",
                                                           "data": {"name": name, "message": str(e)}}}
        data = json.dumps(reply).encode()
        self.send_response(200)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        self.send_error(404)

    def log_message(self, fmt, *args):
        pass  # silent: stdout carries only the startup line, and an undrained stderr pipe could block


def main():
    parser = argparse.ArgumentParser(description=__doc__)
    parser.add_argument("--port", type=int, default=8069, help="0 picks a free port")
    server = ThreadingHTTPServer(("127.0.0.1", parser.parse_args().port), Handler)
    print("Serving on 127.0.0.1:%d" % server.server_address[1], flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
