#!/bin/bash
# Starts the chat's XMPP server, Prosody from Debian's packages, on 127.0.0.1:5222 with stubs/xmpp/prosody.cfg.lua:
# chat.example with the accounts the backend stand-in hands its members (member<id> / chat<id>, ids 1..XMPP_MEMBERS),
# and on conference.chat.example the rooms it lists (the [chatroom] records of stubs/server/data.txt), made persistent.
# Run as root. Installs prosody when missing; does nothing when this network namespace already has the server.
# usage: stubs/xmpp/start.sh [OWNER_PID]   with OWNER_PID (a test JVM) the server stops and is wiped when that process ends.
set -e
here=$(cd "$(dirname "$0")" && pwd)
owner=$1

# is chat.example answering on 127.0.0.1:5222 here?
up() {
	bash -c 'exec 3<>/dev/tcp/127.0.0.1/5222 || exit 1
		printf "<?xml version=\"1.0\"?><stream:stream to=\"chat.example\" xmlns=\"jabber:client\" xmlns:stream=\"http://etherx.jabber.org/streams\" version=\"1.0\">" >&3
		for i in 1 2 3; do IFS= read -r -d ">" -t 3 tag <&3 || exit 1; case $tag in *from=?chat.example?*) exit 0;; esac; done; exit 1' 2>/dev/null
}
up && exit 0

if ! command -v prosody >/dev/null; then
	# no service start at install: Debian's own prosody would take port 5222 with its default configuration
	p=/usr/sbin/policy-rc.d; [ -e $p ] || { printf '#!/bin/sh\nexit 101\n' > $p; chmod +x $p; trap "rm -f $p" EXIT; }
	apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq prosody >/dev/null
fi

run=$(mktemp -d /tmp/infobunda-xmpp.XXXXXX)
cp -r "$here/prosody.cfg.lua" "$here/modules" "$run/"
accounts=$run/data/chat%2eexample/accounts rooms=$run/data/conference%2echat%2eexample
mkdir -p "$accounts" "$rooms/config" "$run/certs"
for ((id = 1; id <= ${XMPP_MEMBERS:-300}; id++)); do
	printf 'return {["password"] = "chat%d"};\n' $id > "$accounts/member$id.dat"
done
awk -v dir="$rooms" '
	function q(s) { gsub(/\\/, "\\\\", s); gsub(/"/, "\\\"", s); return "\"" s "\"" }
	function room() {
		if (name == "") return
		jid = name "@conference.chat.example"
		printf "return {[\"_jid\"] = %s; [\"_affiliation_data\"] = {}; [\"_data\"] = {[\"persistent\"] = true; [\"name\"] = %s; [\"description\"] = %s; [\"subject\"] = %s}};\n", q(jid), q(f["naturalName"]), q(f["description"]), q(f["subject"]) > (dir "/config/" name ".dat")
		list = list "[" q(jid) "] = true; "
		name = ""
	}
	/^\[/ { room(); inroom = ($0 == "[chatroom]"); delete f; next }
	inroom && /^[A-Za-z]+:/ { k = $0; sub(/:.*/, "", k); v = $0; sub(/^[A-Za-z]+: ?/, "", v); f[k] = v; if (k == "name") name = v }
	END { room(); print "return {" list "};" > (dir "/persistent.dat") }
' "$here/../server/data.txt"
chown -R prosody:prosody "$run"

XMPP_RUN=$run runuser -u prosody -- prosody --config "$run/prosody.cfg.lua" -D
for i in $(seq 50); do up && break; sleep 0.2; done
up || { echo "prosody did not start: see $run/prosody.err" >&2; exit 1; }

if [ -n "$owner" ]; then
	setsid bash -c "while kill -0 $owner 2>/dev/null; do sleep 1; done; kill \$(cat $run/prosody.pid); sleep 1; rm -rf $run" \
		</dev/null >/dev/null 2>&1 &
fi
