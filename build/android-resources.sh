#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources (see pom.xml), after maven-dependency-plugin
# (build-classpath) has written the AAR lists ($GEN_DIR/aars-main.txt = compile+runtime scope,
# $GEN_DIR/aars-all.txt = all scopes), in Maven's dependency order, as
# '@REPO@/<group path>/<artifactId>/<version>/<file>.aar:...' (@REPO@ = the local repository).
# (maven-dependency-plugin cannot unpack them itself: plexus-archiver has no 'aar' unarchiver.)
#
# It:
#  0. unzips each AAR into $GEN_DIR/aar/<group path>/<artifactId>/<version>/;
#  1. extracts each AAR's classes.jar (+ libs/*.jar) into target/classes (main AARs)
#     or target/test-classes (test-only AARs), so javac/kotlinc/surefire see them;
#  2. runs Debian's aapt v1 over the app's res/ plus every main AAR's res/ (app first, then
#     libraries in dependency order), writing R.java for the app package and the binary
#     resources table resources.ap_, then an R.java for every library package whose
#     nested classes extend the app's (same ids, no copies);
#  3. writes com/android/tools/test_config.properties (what AGP writes for
#     includeAndroidResources=true) so Robolectric loads resources.ap_ in binary mode;
#  4. makes the test-only TLS files: a self-signed certificate for backend.example, app.example and files.example,
#     a trust store with it, and a hosts file mapping them to 127.0.0.1 ($BACKEND_IP).
# Needs: bash, coreutils, grep, sed, unzip, aapt, android-framework-res, a JDK (keytool).
set -euo pipefail

: "${BASEDIR:?}" "${M2_REPO:?}" "${GEN_DIR:?}" "${CLASSES_DIR:?}" "${TEST_CLASSES_DIR:?}" "${R_DIR:?}"
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST="$BASEDIR/src/main/AndroidManifest.xml"
APP_RES="$BASEDIR/src/main/res"
APP_ASSETS="$BASEDIR/src/main/assets"
AAR_ROOT="$GEN_DIR/aar"

for tool in aapt unzip; do
  command -v "$tool" >/dev/null || { echo "ERROR: '$tool' not found: apt-get install -y aapt android-framework-res unzip" >&2; exit 1; }
done
[ -f "$FRAMEWORK_RES" ] || { echo "ERROR: $FRAMEWORK_RES missing: apt-get install -y android-framework-res" >&2; exit 1; }

# AARs are built with aapt2; rewrite the few aapt2-only forms that aapt v1 rejects:
#  <id name="x"/>                          -> <item type="id" name="x"/>
#  <attr format="float" name="android:x"/> -> <attr name="android:x"/>  (v1 reads it as a redefinition)
#  "@id/x" in layouts/xml                  -> "@+id/x"  (v1 rejects forward references)
#  res/*-v30/ and higher                   -> dropped (they use attributes/colors that the
#                                             API 29 framework-res.apk does not have)
aapt2_to_aapt1() {
  [ -d "$1" ] || return 0
  find "$1" -mindepth 1 -maxdepth 1 -type d | while read -r d; do
    v=$(basename "$d" | sed -n -E 's/.*-v([0-9]+)$/\1/p')
    if [ -n "$v" ] && [ "$v" -gt 29 ]; then rm -rf "$d"; fi
  done
  find "$1" -name '*.xml' -type f -not -path '*/values*/*' -print0 | xargs -0 -r sed -i -E \
    -e 's#"@id/#"@+id/#g'
  find "$1" -path '*/values*/*.xml' -type f -print0 | xargs -0 -r sed -i -E \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
    -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g'
}

# '@REPO@/a/b/c/1.0/c-1.0.aar:@REPO@/...'  ->  unzip each AAR once, print its directory
aar_dirs() {
  [ -s "$1" ] || return 0
  { tr ":" "\n" < "$1"; echo; } | sed -n "s#^@REPO@/##p" | while read -r rel; do
    local dir="$AAR_ROOT/$(dirname "$rel")"
    if [ ! -f "$dir/.unpacked" ]; then
      rm -rf "$dir" && mkdir -p "$dir"
      out=$(unzip -qo "$M2_REPO/$rel" -d "$dir" 2>&1) || { echo "$out" >&2; exit 1; }
      aapt2_to_aapt1 "$dir/res"
      touch "$dir/.unpacked"
    fi
    echo "$dir"
  done
}
# (not 'mapfile < <(...)': set -e would not see a failed unzip inside a process substitution)
aar_dirs "$GEN_DIR/aars-main.txt" > "$GEN_DIR/aars-main.dirs"
aar_dirs "$GEN_DIR/aars-all.txt" > "$GEN_DIR/aars-all.dirs"
mapfile -t MAIN_AARS < "$GEN_DIR/aars-main.dirs"
mapfile -t ALL_AARS < "$GEN_DIR/aars-all.dirs"
TEST_AARS=()
for d in "${ALL_AARS[@]}"; do
  case " ${MAIN_AARS[*]} " in *" $d "*) ;; *) TEST_AARS+=("$d") ;; esac
done

# 1. classes -------------------------------------------------------------------------------
extract_classes() { # $1 = unpacked AAR dir, $2 = destination classes dir
  local marker="$2/.aar-extracted/$(echo "${1#$AAR_ROOT/}" | tr '/' '_')"
  [ -f "$marker" ] && return 0
  [ -d "$1" ] || { echo "ERROR: AAR not unpacked: $1" >&2; exit 1; }
  mkdir -p "$2"
  for jar in "$1/classes.jar" "$1"/libs/*.jar; do
    [ -f "$jar" ] || continue
    out=$(unzip -qo "$jar" -d "$2" -x 'META-INF/MANIFEST.MF' 2>&1) || { echo "$out" >&2; exit 1; }
  done
  mkdir -p "$(dirname "$marker")" && touch "$marker"
}
for d in "${MAIN_AARS[@]}"; do extract_classes "$d" "$CLASSES_DIR"; done
for d in "${TEST_AARS[@]}"; do extract_classes "$d" "$TEST_CLASSES_DIR"; done

# 2. aapt ----------------------------------------------------------------------------------
APP_PACKAGE=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)
RES_ARGS=(-S "$APP_RES")
PACKAGES=()
ASSETS="$GEN_DIR/assets"
rm -rf "$ASSETS" && mkdir -p "$ASSETS"
if [ -d "$APP_ASSETS" ]; then cp -r "$APP_ASSETS/." "$ASSETS/"; fi
for d in "${MAIN_AARS[@]}"; do
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES_ARGS+=(-S "$d/res"); fi
  # an R class for every library that has resources or sees some (non-empty R.txt), as AGP does
  if { [ -s "$d/R.txt" ] || [ -d "$d/res" ]; } && [ -n "$pkg" ] && [ "$pkg" != "$APP_PACKAGE" ]; then
    PACKAGES+=("$pkg")
  fi
  if [ -d "$d/assets" ]; then cp -rn "$d/assets/." "$ASSETS/"; fi   # app assets win
done

R_TMP="$GEN_DIR/r-tmp"
rm -rf "$R_TMP" && mkdir -p "$R_TMP" "$R_DIR"
aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" "${RES_ARGS[@]}" -A "$ASSETS" \
  -I "$FRAMEWORK_RES" \
  -J "$R_TMP" \
  --output-text-symbols "$GEN_DIR" \
  -F "$GEN_DIR/resources.ap_"
# Library R classes. 'aapt --extra-packages p1:p2' would write a full copy of the app's R
# (tens of thousands of lines) for every library package and javac would take seconds per
# copy; instead each library's R.<type> extends the app's R.<type>: the JVM resolves a
# static field through the superclass, so the libraries' getstatic androidx/x/R$id.foo
# finds the app's value. (Only Class.getDeclaredField on a library R would see no field.)
APP_R="$R_TMP/${APP_PACKAGE//.//}/R.java"
sed -i -E 's/^( *)public static final class ([A-Za-z_]+) \{/\1public static class \2 {/' "$APP_R"
R_TYPES=$(sed -n -E 's/^ *public static class ([A-Za-z_]+) \{.*/\1/p' "$APP_R")
# cc.shinichi.library.R is read by SelectScopeDialog.kt (the image-preview library's R, a stand-in here)
PACKAGES+=("cc.shinichi.library")
printf '%s\n' "${PACKAGES[@]}" | awk 'NF && !seen[$0]++' | while read -r pkg; do
  mkdir -p "$R_TMP/${pkg//.//}"
  {
    echo "/* generated by build/android-resources.sh: $pkg shares the app's resource ids */"
    echo "package $pkg;"
    echo "public final class R {"
    echo "    private R() {}"
    for t in $R_TYPES; do echo "    public static final class $t extends $APP_PACKAGE.R.$t {}"; done
    echo "}"
  } > "$R_TMP/${pkg//.//}/R.java"
done
# copy R.java files only when changed, so javac's stale check is not tripped every build
(cd "$R_DIR" && find . -name 'R.java') | while read -r f; do [ -f "$R_TMP/$f" ] || rm -f "$R_DIR/$f"; done
(cd "$R_TMP" && find . -name '*.java') | while read -r f; do
  if ! cmp -s "$R_TMP/$f" "$R_DIR/$f"; then mkdir -p "$(dirname "$R_DIR/$f")"; cp "$R_TMP/$f" "$R_DIR/$f"; fi
done
echo "aapt: $(( ${#RES_ARGS[@]} / 2 )) res dirs, R for $APP_PACKAGE + ${#PACKAGES[@]} library packages -> $GEN_DIR/resources.ap_"

# 3. Robolectric's build-system properties -------------------------------------------------
mkdir -p "$TEST_CLASSES_DIR/com/android/tools"
cat > "$TEST_CLASSES_DIR/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$MANIFEST
android_merged_resources=$APP_RES
android_merged_assets=$ASSETS
android_resource_apk=$GEN_DIR/resources.ap_
android_custom_package=$APP_PACKAGE
EOF

# 4. test TLS files --------------------------------------------------------------------------
TLS="$GEN_DIR/test-tls"
if [ ! -f "$TLS/truststore.p12" ]; then
  rm -rf "$TLS" && mkdir -p "$TLS"
  KEYTOOL="${JAVA_HOME:+$JAVA_HOME/bin/}keytool"
  "$KEYTOOL" -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 36500 \
    -dname "CN=backend.example" -ext "SAN=dns:backend.example,dns:app.example,dns:files.example" \
    -keystore "$TLS/server.p12" -storetype PKCS12 -storepass changeit -keypass changeit 2>/dev/null
  "$KEYTOOL" -exportcert -alias backend -keystore "$TLS/server.p12" -storepass changeit \
    -file "$TLS/server.cer" 2>/dev/null
  "$KEYTOOL" -importcert -noprompt -alias backend -file "$TLS/server.cer" \
    -keystore "$TLS/truststore.p12" -storetype PKCS12 -storepass changeit 2>/dev/null
fi
# jdk.net.hosts.file replaces DNS for the whole test JVM: list every name the tests may resolve
# (BACKEND_IP: another loopback address lets two test runs on one machine each have a backend)
printf '127.0.0.1 localhost %s\n%s backend.example app.example files.example\n::1 localhost\n' \
  "$(cat /proc/sys/kernel/hostname)" "${BACKEND_IP:-127.0.0.1}" > "$TLS/hosts"

