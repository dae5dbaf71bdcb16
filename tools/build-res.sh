#!/bin/bash
# Unpacks the AARs' classes into target/classes, makes R.java and the resource apk with Debian's
# aapt (the AARs' res/ included), compiles the .proto messages with protoc and tells Robolectric
# where the manifest and resources are.
set -e
T=target; mkdir -p $T/classes $T/generated-sources/r $T/generated-sources/proto $T/aar-res $T/test-classes/com/android/tools
S=""; P=""
for a in $T/aars/*.aar; do
  n=$(basename "$a" .aar); d=$T/aar-res/$n; rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d $T/classes
  # Debian's aapt (v1) rejects <id name="x"/> in AAR values
  [ -d "$d/res" ] && sed -i -E 's#<id name="([^"]*)"[^/]*/>#<item type="id" name="\1"/>#g' "$d"/res/values*/*.xml 2>/dev/null || true
  if [ -d "$d/res" ]; then S="$S -S $d/res"; pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1); P="$P:$pkg"; fi
done
aapt package -f -m --auto-add-overlay --extra-packages "${P#:}" -M src/main/AndroidManifest.xml -S src/main/res $S \
  $( [ -d src/main/assets ] && echo -A src/main/assets ) -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
  -F $T/resources.ap_ --no-version-vectors
if ls src/main/proto/*.proto >/dev/null 2>&1; then
  protoc --proto_path=src/main/proto --java_out=$T/generated-sources/proto src/main/proto/*.proto
fi
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=kr.elbeza.minime
P
