-- Prosody (Debian's 0.12) for the app's tests: XMPP domain "localhost" (Const.SERVER_NAME) on
-- 127.0.0.1:5222, plain TCP, and the two MUC services the app looks for by name ("bolaawgroup"
-- for group<N> rooms, "bolaawcenter" for center<N> rooms). Everything it writes is under
-- /tmp/elbelor-prosody. Started by stubs/prosody/start.sh, which also registers the stand-in's users
-- and the push account through which the server stand-in sends its push IQs (Push.java).
-- mod_elbelor_archive (beside this file) hands every chat message to the server stand-in, and tells
-- it when a user's session starts and ends (its presence status). mod_admin_shell lets a test end
-- a session: prosodyctl --config <this file> shell c2s close <full jid>.

-- tests may run as root; prosody refuses that unless told
run_as_root = true

data_path = "/tmp/elbelor-prosody/data"
pidfile = "/tmp/elbelor-prosody/prosody.pid"
-- no certificates: TLS is off (start.sh creates the empty folder)
certificates = "/tmp/elbelor-prosody/certs"
daemonize = false

-- this file's folder holds mod_elbelor_archive.lua
plugin_paths = { (debug.getinfo(1, "S").source:match("^@(.*)/[^/]*$")) or "." }

log = {
	{ levels = { min = "info" }, to = "file", filename = "/tmp/elbelor-prosody/prosody.log" };
}

modules_enabled = {
	"roster";
	"saslauth";
	"disco";
	"presence";
	"message";
	"iq";
	"offline";
	"ping";
	"private";
	"vcard_legacy";
	"posix";
	"admin_shell";
}
-- only the client port: no server-to-server, no http
modules_disabled = { "s2s"; "tls" }

c2s_ports = { 5222 }
c2s_interfaces = { "127.0.0.1" }
interfaces = { "127.0.0.1" }

-- plain TCP with plain passwords, as the app connects (SecurityMode.disabled)
c2s_require_encryption = false
s2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_plain"
storage = "internal"
allow_registration = false

VirtualHost "localhost"
	modules_enabled = { "elbelor_archive" }
	-- where the module posts the messages: the server stand-in's chat area
	elbelor_archive_url = "http://127.0.0.1:9090/plugins/ElbelorPlugin/chat"
	-- and the sessions' starts and ends: its presence status
	elbelor_presence_url = "http://127.0.0.1:9090/plugins/presence/status"

Component "bolaawgroup.localhost" "muc"
	name = "bolaawgroup"
	restrict_room_creation = "local"
	muc_room_locking = false

Component "bolaawcenter.localhost" "muc"
	name = "bolaawcenter"
	restrict_room_creation = "local"
	muc_room_locking = false
