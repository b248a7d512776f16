-- Answers disco#items on a room with its occupants (room@service/nick), as XEP-0045 6.5 allows and the app's occupant
-- panel asks (ChatEngine.GetParticipants); Prosody 0.12 itself answers an empty list.
local st = require "util.stanza";
local mod_muc = module:depends("muc");

module:hook("iq-get/bare/http://jabber.org/protocol/disco#items:query", function (event)
	local origin, stanza = event.origin, event.stanza;
	local room = mod_muc.get_room_from_jid(stanza.attr.to);
	if not room or stanza.tags[1].attr.node then return; end
	local reply = st.reply(stanza):query("http://jabber.org/protocol/disco#items");
	for nick in room:each_occupant() do
		reply:tag("item", { jid = nick; name = nick:match("/(.*)$") }):up();
	end
	origin.send(reply);
	return true;
end, 1);
