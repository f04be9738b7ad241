#!/usr/bin/env bash
# Maven generate-sources helper for an Android app built without AGP (run by exec-maven-plugin).
#  1. unpacks AARs copied by maven-dependency-plugin: target/aar-files/{main,test}/*.aar -> target/aar/<name>/
#  2. puts their classes.jar (+ libs/*.jar) on the class path: main -> target/classes, test -> target/test-classes
#  3. runs Debian aapt (v1): R.java for the app and, via --extra-packages, for every library that has an R.txt,
#     plus a binary resource apk (target/resources.ap_) containing app + library resources
#     (apklibs too: their src/ goes to target/generated-sources/apklib, a source root, their res/ to aapt)
#  4. writes target/test-classes/com/android/tools/test_config.properties, Robolectric's "build system API"
#  5. makes the object store's TLS key and the tests' trust store (target/oss-tls), once
# Usage: android-prep.sh <java.home> <basedir> <project.build.directory>
set -euo pipefail
JAR=$1/bin/jar; BASE=$2; OUT=$3
AAPT=${AAPT:-aapt}
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=$BASE/src/main/AndroidManifest.xml
command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install -y android-framework-res" >&2; exit 1; }

pkg_of() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -1; }

if command -v unzip >/dev/null; then          # fast path (Debian package unzip)
  extract() { unzip -qo "$1" -d "$2"; }
else                                           # fallback: the JDK's jar tool (one JVM start per archive)
  extract() { mkdir -p "$2"; (cd "$2" && "$JAR" xf "$1"); }
fi

unpack() {  # $1 = folder of .aar files, $2 = class output folder
  mkdir -p "$2"
  for f in "$1"/*.aar; do
    [ -e "$f" ] || continue
    d=$OUT/aar/$(basename "$f" .aar)
    extract "$f" "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then extract "$j" "$2"; fi
    done
    echo "$d" >> "$OUT/aar/.list-$(basename "$1")"
  done
  rm -f "$2/META-INF/MANIFEST.MF"
}
rm -rf "$OUT/aar"; mkdir -p "$OUT/aar"
unpack "$OUT/aar-files/main" "$OUT/classes"
unpack "$OUT/aar-files/test" "$OUT/test-classes"

# apklibs (zips of src/ and res/): src/ into a source root, res/ into aapt below, R via --extra-packages
LIBSRC=$OUT/generated-sources/apklib
rm -rf "$LIBSRC"; mkdir -p "$LIBSRC"
for f in "$OUT"/aar-files/apklib/*.apklib; do
  [ -e "$f" ] || continue
  d=$OUT/aar/$(basename "$f" .apklib)
  extract "$f" "$d"
  cp -r "$d/src/." "$LIBSRC/"
  echo "$d" >> "$OUT/aar/.list-main"
done
# PullToRefresh's WebView classes use android.util.FloatMath, gone from the SDK; the app uses none of them
find "$LIBSRC" -name 'PullToRefreshWebView*.java' -delete

GEN=$OUT/generated-sources/r
APK=$OUT/resources.ap_
rm -rf "$GEN"; mkdir -p "$GEN"
APP_PKG=$(pkg_of "$MANIFEST")
args=(package -f -m --auto-add-overlay -M "$MANIFEST" -I "$FRAMEWORK" -J "$GEN" -F "$APK")
[ -d "$BASE/src/main/res" ] && args+=(-S "$BASE/src/main/res")      # first -S wins: app overrides libraries
[ -d "$BASE/src/main/assets" ] && args+=(-A "$BASE/src/main/assets")
pkgs=()
if [ -f "$OUT/aar/.list-main" ]; then
  while read -r d; do
    # androidx.core (for easypermissions) repeats support-compat's resources, whose attrs aapt v1 refuses twice:
    # its res stays out, its R (--extra-packages) is built from support-compat's
    case $d in */androidx.core.core-*) ;; *)
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then args+=(-S "$d/res"); fi ;; esac
    if [ -s "$d/R.txt" ] || [ -d "$d/src" ]; then
      p=$(pkg_of "$d/AndroidManifest.xml")
      [ -n "$p" ] && [ "$p" != "$APP_PKG" ] && pkgs+=("$p")
    fi
  done < "$OUT/aar/.list-main"
fi
if [ ${#pkgs[@]} -gt 0 ]; then
  args+=(--extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)")
fi
printf '%q ' "$AAPT" "${args[@]}" > "$OUT/aapt-command.txt"; echo >> "$OUT/aapt-command.txt"
"$AAPT" "${args[@]}"

CFG=$OUT/test-classes/com/android/tools
mkdir -p "$CFG"
cat > "$CFG/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$APK
android_custom_package=$APP_PKG
PROPS

# the TLS key of server.ObjectStore (stubs/) and the trust store of the tests (pom: surefire argLine):
# one certificate for oss.youyou.test and its bucket names *.oss.youyou.test
TLS=$OUT/oss-tls
if [ ! -f "$TLS/trust.p12" ]; then
  KEYTOOL=$1/bin/keytool
  rm -rf "$TLS"; mkdir -p "$TLS"
  "$KEYTOOL" -genkeypair -alias srv -keyalg RSA -keysize 2048 -validity 3650 -dname CN=oss.youyou.test \
    -ext SAN=dns:oss.youyou.test,dns:*.oss.youyou.test -keystore "$TLS/server.p12" -storetype PKCS12 -storepass changeit
  "$KEYTOOL" -exportcert -alias srv -keystore "$TLS/server.p12" -storepass changeit -rfc -file "$TLS/server.crt"
  "$KEYTOOL" -importcert -noprompt -alias srv -file "$TLS/server.crt" -keystore "$TLS/trust.p12" -storetype PKCS12 \
    -storepass changeit
fi
