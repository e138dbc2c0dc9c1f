#!/bin/bash
# Unpacks the AARs for Maven, makes R (com.melnovex, com.payment.ui and the AARs' packages)
# and the resource apk with Debian's aapt, writes Robolectric's test_config.properties and
# the keystore that the HTTPS stand-ins serve with.
set -e
cd "$(dirname "$0")/.."
T="$PWD/target"
mkdir -p "$T/classes/com/android/tools" "$T/generated-sources/r" "$T/aar"
RES=() PKGS=com.payment.ui
for a in "$T"/aars/*.aar; do
  n=$(basename "$a" .aar)
  d="$T/aar/$n"
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && unzip -qo "$a" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$T/classes" -x 'META-INF/*' >/dev/null 2>&1 || true
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    RES+=(-S "$d/res")
    PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  fi
done
aapt package -f -m --auto-add-overlay --extra-packages "$PKGS" -J "$T/generated-sources/r" \
  -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -F "$T/resources.ap_"
cat > "$T/classes/com/android/tools/test_config.properties" <<P
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.melnovex
P
[ -f "$T/stub.jks" ] || keytool -genkeypair -alias stub -keyalg RSA -dname CN=localhost \
  -ext san=ip:127.0.0.1,dns:localhost -keystore "$T/stub.jks" -storepass changeit \
  -keypass changeit -validity 3650 >/dev/null 2>&1
