-- Prosody 0.12 configuration of the chat's XMPP server: chat.example (the members' accounts) and its rooms on
-- conference.chat.example, on loopback only. stubs/xmpp/start.sh copies it with modules/ into a run folder of its own
-- (XMPP_RUN: data, pid and log) and starts Prosody with it.
-- The app logs in with Smack 3 and SASL off (non-SASL jabber:iq:auth), over a plain connection: legacy auth on,
-- no encryption required, and no certificate so no STARTTLS is offered.

local run = ENV_XMPP_RUN

interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
modules_disabled = { "s2s" }
modules_enabled = { "legacyauth"; "roster"; "disco"; "ping"; "posix" }

c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_plain"
storage = "internal"

plugin_paths = { run.."/modules" }
data_path = run.."/data"
pidfile = run.."/prosody.pid"
log = { info = run.."/prosody.log"; error = run.."/prosody.err" }

VirtualHost "chat.example"

Component "conference.chat.example" "muc"
	modules_enabled = { "muc_occupant_items" }
