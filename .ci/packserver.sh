#!/bin/sh
# Makes what the puzzle-pack stand-in (stubs/com/mirivia/packserver) needs, in target/: a
# self-signed keystore for the code's pack host names (the server's key and the test JVM's trust
# store), and a hosts file that points those names at this machine. Args: java.home, password.
set -e
cd "$(dirname "$0")/.."
mkdir -p target
[ -f target/packs.p12 ] || "$1/bin/keytool" -genkeypair -alias packs -keyalg RSA -validity 3650 \
  -dname CN=puzzles.example -ext SAN=dns:puzzles.example,dns:packs.example \
  -storetype PKCS12 -keystore target/packs.p12 -storepass "$2"
echo '127.0.0.1 localhost puzzles.example packs.example' > target/packs.hosts
