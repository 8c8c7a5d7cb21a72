-- Stand-in for the part of the app's own server that sits inside the XMPP server: every chat or
-- groupchat message a local client sends with the app's <extension xmlns="com.xml.extension">
-- and a body is handed to the server stand-in (POST chat type=archiveMsg), which keeps it for
-- getOffLineChats and checkLeakMsgs; and each session's start and end (its resource bound and
-- unbound) is posted to the stand-in's presence status (type=bind / unbind, username, resource),
-- which answers the app's online check from them. Loaded on VirtualHost "localhost" by prosody.cfg.lua.
-- The stand-in's URLs: options elbelor_archive_url and elbelor_presence_url. A stand-in that is not
-- running loses nothing but the copy and the news (the message itself is routed as usual).

local http = require "net.http";
local jid_split = require "util.jid".split;

local url = module:get_option_string("elbelor_archive_url",
	"http://127.0.0.1:9090/plugins/ElbelorPlugin/chat");
local presence_url = module:get_option_string("elbelor_presence_url",
	"http://127.0.0.1:9090/plugins/presence/status");

local function post(to, fields, what)
	http.request(to, {
		method = "POST";
		body = http.formencode(fields);
		headers = { ["Content-Type"] = "application/x-www-form-urlencoded" };
	}, function(_, code)
		if code ~= 200 then
			module:log("debug", "%s not taken (%s)", what, tostring(code));
		end
	end);
end

local function archive(event)
	local origin, stanza = event.origin, event.stanza;
	local kind = stanza.attr.type;
	if (kind ~= "chat" and kind ~= "groupchat") or not origin.username or not stanza.attr.to then
		return;
	end
	local ext = stanza:get_child("extension", "com.xml.extension");
	local body = stanza:get_child_text("body");
	if not ext or not body then
		return;
	end
	local node, host = jid_split(stanza.attr.to);
	if not node then
		return;
	end
	post(url, {
		type = "archiveMsg";
		message_id = stanza.attr.id or "";
		sender = origin.username;
		to = node;
		service = host;
		kind = kind;
		msg = body;
		msgType = ext:get_child_text("msgType") or "";
		create_time = ext:get_child_text("create_time") or "";
		edit_time = ext:get_child_text("edit_time") or "";
	}, "archive copy of " .. (stanza.attr.id or "?"));
end

module:hook("pre-message/bare", archive, 10);
module:hook("pre-message/full", archive, 10);

local function session_news(kind)
	return function(event)
		local session = event.session;
		post(presence_url, { type = kind; username = session.username; resource = session.resource },
			kind .. " of " .. tostring(session.full_jid));
	end
end

module:hook("resource-bind", session_news("bind"));
module:hook("resource-unbind", session_news("unbind"));
