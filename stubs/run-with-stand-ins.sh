#!/usr/bin/env bash
# Starts NFC Tools KBC with its stand-ins (see README): the stand-in vendor server
# (stub.vendor.VendorServer, on loopback ports 443 and 80, so run as root) and the stand-in
# reader (stub.reader.StubReaderProvider), whose tag is the file given as first argument
# (default: target/stand-ins/tag.txt; create it to lay a tag on, delete it to take it off).
# The latest version the vendor stand-in offers is read from target/stand-ins/version (default 2).
# The vendor stand-in is stopped when the program ends.
set -euo pipefail
cd "$(dirname "$0")/.."
work=target/stand-ins
tag=$(realpath -m "${1:-$work/tag.txt}")
mvn -B -q compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
mkdir -p "$work"
[ -f "$work/version" ] || echo 2 > "$work/version"

java -cp target/classes stub.vendor.VendorServer "$work" "$work/version" &
vendor=$!
trap 'kill $vendor 2>/dev/null' EXIT
while [ ! -f "$work/truststore.p12" ]; do sleep 0.2; done
sleep 1

classpath=$(cat target/classpath.txt)
javafx=$(tr ':' '\n' < target/classpath.txt | grep /org/openjfx/ | paste -sd:)
java --module-path "$javafx" --add-modules javafx.controls,javafx.fxml \
    --add-exports java.desktop/sun.awt=ALL-UNNAMED \
    -Djdk.net.hosts.file=stubs/hosts \
    -Djavax.net.ssl.trustStore="$work/truststore.p12" -Djavax.net.ssl.trustStorePassword=changeit \
    -Djava.security.properties=stubs/reader.security \
    -Djavax.smartcardio.TerminalFactory.DefaultType=StubReader -Dstub.reader.tag="$tag" \
    -cp "target/classes:$classpath" com.zendeno.nfctools.NFCToolsKBC
