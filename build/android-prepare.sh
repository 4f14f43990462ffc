#!/usr/bin/env bash
# Android resource/AAR step of the Maven build (bound to generate-sources by exec-maven-plugin).
#
#  1. Explodes every AAR that maven-dependency-plugin copied to $BUILD_DIR/aar/{main,test},
#     rewrites the few aapt2-only constructs of their res/values*.xml that aapt v1 rejects,
#     and unzips their classes.jar (and libs/*.jar) into target/classes (main AARs) or
#     target/test-classes (test-only AARs, e.g. androidx.test:monitor). That puts the AAR
#     classes on javac's, kotlinc's and surefire's class path without any AAR support in Maven.
#  2. Runs Debian's aapt (v1) once over src/main/res + every AAR's res, against
#     framework-res.apk (API 29): writes the resource apk Robolectric loads and the app R.java.
#  3. Generates the R class of every other package that needs one: the AAR packages (library
#     code reads androidx.appcompat.R$styleable etc. at run time) and the app's extra R packages
#     (found from the sources' `import x.y.R` lines, plus build/r-packages.txt).
#  4. Writes com/android/tools/test_config.properties into target/test-classes, which
#     Robolectric 4.18.1 reads (keys android_merged_manifest, android_resource_apk,
#     android_custom_package).
#
# Inputs (environment, set by the pom): BASEDIR BUILD_DIR CLASSES_DIR TEST_CLASSES_DIR
#   APP_PACKAGE MANIFEST RES_DIR JAVA_SRC R_DIR FRAMEWORK_RES [ASSETS_DIR] [AAPT]
#   [R_MODE=stubs|copies]
set -euo pipefail
: "${BASEDIR:?}" "${BUILD_DIR:?}" "${CLASSES_DIR:?}" "${TEST_CLASSES_DIR:?}" "${APP_PACKAGE:?}"
: "${MANIFEST:?}" "${RES_DIR:?}" "${JAVA_SRC:?}" "${R_DIR:?}" "${FRAMEWORK_RES:?}"
AAPT=${AAPT:-aapt}
R_MODE=${R_MODE:-stubs}
log() { echo "[android-prepare] $*"; }
die() { echo "[android-prepare] ERROR: $*" >&2; exit 1; }

command -v "$AAPT" >/dev/null || die "'$AAPT' not found: run build/install-build-deps.sh (apt-get install aapt android-framework-res unzip)"
[ -f "$FRAMEWORK_RES" ] || die "$FRAMEWORK_RES missing: apt-get install android-framework-res"
command -v unzip >/dev/null || die "unzip not found: apt-get install unzip"

AAR=$BUILD_DIR/aar
X=$AAR/exploded
STAMPS=$AAR/stamps
OUT=$BUILD_DIR/aapt
mkdir -p "$X" "$STAMPS" "$OUT" "$CLASSES_DIR" "$TEST_CLASSES_DIR"

# aapt2-only constructs that aapt v1 rejects, seen in the AARs used here:
#  - <id name="x"/> in values (aapt v1: "Found tag id where item is expected")
#  - a format= on a reference to a framework attr inside declare-styleable
#    (<attr format="float" name="android:alpha"/>: "Attribute android:alpha has already been defined")
fix_values_xml() {
  find "$1" -path '*/res/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<id name="([^"]*)"[[:space:]]*>[[:space:]]*</id>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
    -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g'
}

# 1. explode AARs ---------------------------------------------------------------------------
RES_ARGS=()
AAR_PACKAGES=()
for scope in main test; do
  dest=$CLASSES_DIR; [ "$scope" = test ] && dest=$TEST_CLASSES_DIR
  for aar in "$AAR/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar); dir=$X/$name
    if [ ! -f "$dir/.exploded" ] || [ "$aar" -nt "$dir/.exploded" ]; then
      rm -rf "$dir"; mkdir -p "$dir"
      unzip -q -o "$aar" -d "$dir"
      [ -d "$dir/res" ] && fix_values_xml "$dir/res"
      touch "$dir/.exploded"
    fi
    stamp=$STAMPS/$scope-$name
    if [ ! -f "$stamp" ] || [ "$dir/.exploded" -nt "$stamp" ] || [ ! -d "$dest/META-INF" ]; then
      for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        # unzip's exit 1 is a warning only (an empty classes.jar, as in the Agora AAR)
        if [ -f "$jar" ]; then unzip -qq -o "$jar" -d "$dest" || [ $? -eq 1 ]; fi
      done
      rm -f "$dest/module-info.class" "$dest/META-INF/MANIFEST.MF"
      mkdir -p "$dest/META-INF"; touch "$stamp"
    fi
    if [ "$scope" = main ]; then
      [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && RES_ARGS+=(-S "$dir/res")
      # a package gets an R class if the AAR's R.txt lists any symbol
      if [ -s "$dir/R.txt" ]; then
        pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2 || true)
        [ -n "$pkg" ] && AAR_PACKAGES+=("$pkg")
      fi
    fi
  done
done
log "$(ls "$AAR/main"/*.aar 2>/dev/null | wc -l) main AARs, $(ls "$AAR/test"/*.aar 2>/dev/null | wc -l) test AARs; ${#RES_ARGS[@]} res args"

# 2. aapt ------------------------------------------------------------------------------------
# aapt v1 rejects a forward @id/x reference inside a layout (material's layouts have them);
# declaring every @+id once in values fixes that for the libraries and for the app's own res.
GEN_RES=$OUT/generated-res
rm -rf "$GEN_RES"; mkdir -p "$GEN_RES/values"
{
  echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
  { [ -d "$RES_DIR" ] && grep -rhoE '@\+id/[A-Za-z0-9_.]+' "$RES_DIR" || true
    for ((i=1; i<${#RES_ARGS[@]}; i+=2)); do grep -rhoE '@\+id/[A-Za-z0-9_.]+' "${RES_ARGS[$i]}" || true; done
  } | sed 's#@+id/##' | LC_ALL=C sort -u | sed 's#.*#  <item type="id" name="&"/>#'
  echo '</resources>'
} > "$GEN_RES/values/ids_forward.xml"

# R packages of the app's own code: `import a.b.R` (Java and Kotlin) anywhere in the tree,
# plus build/r-packages.txt (hand-kept extras, e.g. packages using a bare R of their own).
APP_R_PACKAGES=()
while IFS= read -r p; do APP_R_PACKAGES+=("$p"); done < <(
  { grep -rhoE '^import[[:space:]]+[A-Za-z0-9_.]+\.R;?[[:space:]]*$' "$JAVA_SRC" --include='*.java' --include='*.kt' \
      | sed -E 's/^import[[:space:]]+//; s/\.R;?[[:space:]]*$//'
    [ -f "$BASEDIR/build/r-packages.txt" ] && sed -e 's/#.*//' -e 's/[[:space:]]//g' "$BASEDIR/build/r-packages.txt"
  } | grep -v '^$' | grep -vxF "$APP_PACKAGE" | grep -vx 'android' | LC_ALL=C sort -u)
# drop app packages that an AAR already provides
EXTRA=()
for p in "${APP_R_PACKAGES[@]}" "${AAR_PACKAGES[@]}"; do
  [ "$p" = "$APP_PACKAGE" ] && continue
  case " ${EXTRA[*]:-} " in *" $p "*) ;; *) EXTRA+=("$p") ;; esac
done

rm -rf "$R_DIR"; mkdir -p "$R_DIR"
# (no --no-crunch: in aapt v1 it also skips 9-patch compilation)
AAPT_ARGS=(package -f -m --auto-add-overlay
  -M "$MANIFEST" -I "$FRAMEWORK_RES" -J "$R_DIR" -F "$OUT/resources.ap_" --output-text-symbols "$OUT")
[ -d "$RES_DIR" ] && AAPT_ARGS+=(-S "$RES_DIR")
# assets go into the same apk (Robolectric 4.18.1 reads no separate assets key)
[ -n "${ASSETS_DIR:-}" ] && [ -d "$ASSETS_DIR" ] && AAPT_ARGS+=(-A "$ASSETS_DIR")
AAPT_ARGS+=("${RES_ARGS[@]}" -S "$GEN_RES")
if [ "$R_MODE" = copies ] && [ ${#EXTRA[@]} -gt 0 ]; then
  AAPT_ARGS+=(--extra-packages "$(IFS=:; echo "${EXTRA[*]}")")
fi
printf '%q ' "$AAPT" "${AAPT_ARGS[@]}" > "$OUT/aapt-command.txt"; echo >> "$OUT/aapt-command.txt"
"$AAPT" "${AAPT_ARGS[@]}" || die "aapt failed (command in $OUT/aapt-command.txt)"
MAIN_R=$R_DIR/${APP_PACKAGE//.//}/R.java
[ -f "$MAIN_R" ] || die "aapt wrote no $MAIN_R"

# 3. R classes of the other packages -------------------------------------------------------
if [ "$R_MODE" = stubs ]; then
  # One merged resource table, so every package's R can simply inherit the app R's nested
  # classes: Java/Kotlin source sees inherited (constant) fields, and the JVM resolves a
  # library's getstatic androidx/appcompat/R$styleable.X through the superclass.
  sed -i -E 's/public static final class ([A-Za-z0-9_]+) \{/public static class \1 {/' "$MAIN_R"
  mapfile -t TYPES < <(grep -oE 'public static class [A-Za-z0-9_]+ \{' "$MAIN_R" | awk '{print $4}')
  for p in "${EXTRA[@]}"; do
    f=$R_DIR/${p//.//}/R.java; mkdir -p "$(dirname "$f")"
    {
      echo "/* Generated by build/android-prepare.sh: delegates to $APP_PACKAGE.R. */"
      echo "package $p;"; echo
      echo "public final class R {"; echo "    private R() {}"
      for t in "${TYPES[@]}"; do echo "    public static final class $t extends $APP_PACKAGE.R.$t { private $t() {} }"; done
      echo "}"
    } > "$f"
  done
fi
log "R.java for $APP_PACKAGE + ${#EXTRA[@]} packages (${#AAR_PACKAGES[@]} from AARs), mode=$R_MODE"

# 4. Robolectric build-system config -----------------------------------------------------------
cp "$MANIFEST" "$OUT/AndroidManifest.xml"
mkdir -p "$TEST_CLASSES_DIR/com/android/tools"
cat > "$TEST_CLASSES_DIR/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$OUT/AndroidManifest.xml
android_resource_apk=$OUT/resources.ap_
android_custom_package=$APP_PACKAGE
EOF
log "resource apk $OUT/resources.ap_ ($(stat -c %s "$OUT/resources.ap_") bytes)"
