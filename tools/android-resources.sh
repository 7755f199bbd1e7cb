#!/usr/bin/env bash
# Prepares an Android app module for a plain-JVM (Robolectric) Maven build:
#  1. puts the classes of every unpacked AAR on the class path
#     (main AARs -> target/classes, test-only AARs -> target/test-classes);
#  2. runs aapt (v1, Debian package "aapt") over the app's res/ plus every AAR's res/,
#     producing R.java for the app package and for every AAR package that has resources,
#     and a binary resource APK (resources.arsc + compiled xml + assets) for Robolectric;
#  3. makes a copy of android-all without its Kotlin module files, for kotlinc;
#  4. writes com/android/tools/test_config.properties so Robolectric finds the manifest,
#     the resource APK and the package name.
#
# Usage: android-resources.sh <project basedir> <build dir (target)> <app package> <android-all jar>
# Environment: AAPT (default: aapt), ANDROID_JAR (default: Debian's framework-res.apk)
set -euo pipefail

BASEDIR=$(cd "$1" && pwd)
TARGET=$2
APP_PACKAGE=$3
ANDROID_ALL=$4
mkdir -p "$TARGET"
TARGET=$(cd "$TARGET" && pwd)

AAPT=${AAPT:-aapt}
ANDROID_JAR=${ANDROID_JAR:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST="$BASEDIR/src/main/AndroidManifest.xml"
APP_RES="$BASEDIR/src/main/res"
APP_ASSETS="$BASEDIR/src/main/assets"
MAIN_AARS="$TARGET/aars/main"
TEST_AARS="$TARGET/aars/test"
CLASSES="$TARGET/classes"
TEST_CLASSES="$TARGET/test-classes"
GEN="$TARGET/generated-sources/aapt"
OUT="$TARGET/android"

command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$ANDROID_JAR" ] || { echo "$ANDROID_JAR missing: apt-get install android-framework-res" >&2; exit 1; }

mkdir -p "$CLASSES" "$TEST_CLASSES" "$OUT"
rm -rf "$GEN"; mkdir -p "$GEN"

# --- 1. AARs: explode them, put their classes on the class path -----------------
# explode <dir with *.aar files> -> <dir>/exploded/<aar name>/
explode() {
  local root=$1 a n
  rm -rf "$root/exploded"; mkdir -p "$root/exploded"
  for a in "$root"/*.aar; do
    [ -f "$a" ] || continue
    n=$(basename "$a" .aar)
    unzip -qo "$a" -d "$root/exploded/$n"
  done
  # AARs are built by aapt2; rewrite the few constructs that aapt 1 rejects:
  #  <id name="x"/>                          -> <item type="id" name="x"/>
  #  <attr format="float" name="android:x"/> -> <attr name="android:x"/> (aapt 1: "already been defined")
  find "$root/exploded" -path '*/res/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
    -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g'
  #  layouts may use an id before the file that declares it: "@id/x" -> "@+id/x"
  find "$root/exploded" -path '*/res/*' -not -path '*/res/values*' -name '*.xml' -print0 \
    | xargs -0 -r sed -i -e 's#"@id/#"@+id/#g'
}
unpack_jars() { # <aar root> <destination>
  local root=$1 dest=$2 d j
  for d in "$root"/exploded/*/; do
    for j in "$d"classes.jar "$d"libs/*.jar; do
      [ -f "$j" ] || continue
      # keeps META-INF/*.kotlin_module: kotlinc needs it to find top-level functions (e.g. viewModelScope)
      unzip -qo "$j" -d "$dest"
    done
  done
  rm -f "$dest"/META-INF/MANIFEST.MF "$dest"/META-INF/*.SF "$dest"/META-INF/*.RSA "$dest"/META-INF/*.DSA
}
explode "$MAIN_AARS"
explode "$TEST_AARS"
unpack_jars "$MAIN_AARS" "$CLASSES"
unpack_jars "$TEST_AARS" "$TEST_CLASSES"
# Test-only AARs may be built with a newer Kotlin (androidx.test:monitor 1.8.0: Kotlin 1.9); kotlinc 1.7
# refuses their META-INF/*.kotlin_module ("incompatible version of Kotlin"), so drop those module files
# (their classes stay; only their top-level Kotlin functions become invisible to the test compiler).
for m in "$TEST_CLASSES"/META-INF/*.kotlin_module; do
  [ -f "$m" ] || continue
  read -r _ major minor _ <<<"$(od -An -tu4 --endian=big -N12 "$m")"
  if [ "$major" -gt 1 ] || { [ "$major" -eq 1 ] && [ "$minor" -gt 8 ]; }; then
    echo "android-resources: dropping $(basename "$m") (Kotlin metadata $major.$minor)"
    rm -f "$m"
  fi
done

# --- 2. aapt ----------------------------------------------------------------
RES_ARGS=(-S "$APP_RES")
# the library stand-ins in stubs/ declare the attributes that layouts set on them
[ -d "$BASEDIR/stubs/res" ] && RES_ARGS+=(-S "$BASEDIR/stubs/res")
ASSET_ARGS=()
[ -d "$APP_ASSETS" ] && ASSET_ARGS+=(-A "$APP_ASSETS")
# Library resource priority follows Maven's dependency order (aars/order.txt, written by dependency:list);
# aapt gives the first -S directory precedence.
ORDER_FILE="$TARGET/aars/order.txt"
AAR_DIRS=()
if [ -f "$ORDER_FILE" ]; then
  while read -r line; do
    # "   group:artifact:aar:version:scope" -> exploded/group.artifact-version
    IFS=: read -r g a t v _ <<<"$(echo "$line" | tr -d ' ')"
    [ "$t" = aar ] || continue
    d="$MAIN_AARS/exploded/$g.$a-$v"
    [ -d "$d" ] && AAR_DIRS+=("$d")
  done < "$ORDER_FILE"
fi
for d in "$MAIN_AARS"/exploded/*; do  # anything the order file missed, in name order
  case " ${AAR_DIRS[*]} " in *" $d "*) ;; *) AAR_DIRS+=("$d") ;; esac
done
LIBS=()   # "package<TAB>R.txt" of every library that has resources of its own
for d in "${AAR_DIRS[@]}"; do
  [ -f "$d/AndroidManifest.xml" ] || continue
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    RES_ARGS+=(-S "$d/res")
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
  if [ -n "$pkg" ] && [ "$pkg" != "$APP_PACKAGE" ] && [ -s "$d/R.txt" ]; then
    LIBS+=("$pkg"$'\t'"$d/R.txt")
  fi
  [ -d "$d/assets" ] && ASSET_ARGS+=(-A "$d/assets")
done

"$AAPT" package -f -m \
  --auto-add-overlay \
  --no-version-vectors \
  -M "$MANIFEST" \
  -I "$ANDROID_JAR" \
  "${RES_ARGS[@]}" \
  "${ASSET_ARGS[@]}" \
  -J "$GEN" \
  --output-text-symbols "$OUT" \
  -F "$OUT/resources.ap_"

# R classes of the libraries: only each library's own symbols (its R.txt), with the app's final ids
# (what aapt --extra-packages would give, but ~100x smaller: it repeats every resource in every R).
for entry in "${LIBS[@]}"; do
  pkg=${entry%%$'\t'*}; rtxt=${entry#*$'\t'}
  dir="$GEN/${pkg//.//}"
  if [ -f "$BASEDIR/src/main/java/${pkg//.//}/R.java" ]; then
    echo "android-resources: src/main/java/${pkg//.//}/R.java is the project's own; not generating $pkg.R"
    continue
  fi
  mkdir -p "$dir"
  [ -f "$dir/R.java" ] && continue   # two AARs with one package: first one wins
  awk -v pkg="$pkg" '
    NR == FNR { k = $2 "/" $3; t[k] = $1; v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); val[k] = v; next }
    { k = $2 "/" $3
      if (!(k in val)) { miss++; next }
      if (!($2 in seen)) { seen[$2] = 1; cls[++n] = $2 }
      body[$2] = body[$2] "    public static final " t[k] " " $3 " = " val[k] ";\n" }
    END {
      print "package " pkg ";\n\npublic final class R {"
      for (i = 1; i <= n; i++) { print "  public static final class " cls[i] " {"; printf "%s", body[cls[i]]; print "  }" }
      print "}"
      if (miss) print "android-resources: " pkg ": " miss " symbols of its R.txt are not in the final table (resources of older versions of its dependencies)" > "/dev/stderr"
    }' "$OUT/R.txt" "$rtxt" > "$dir/R.java"
done

# --- 3. android-all for kotlinc ---------------------------------------------------
# android-all 15 contains META-INF/kotlin-stdlib*.kotlin_module files written by Kotlin 1.9; Kotlin 1.7
# rejects them ("incompatible version of Kotlin"), and with -Xskip-metadata-version-check it crashes
# parsing them. kotlinc gets a copy without them (javac and the tests use the original jar).
if [ ! -f "$OUT/android-all-nokotlin.jar" ] || [ "$ANDROID_ALL" -nt "$OUT/android-all-nokotlin.jar" ]; then
  cp "$ANDROID_ALL" "$OUT/android-all-nokotlin.jar.tmp"
  zip -q -d "$OUT/android-all-nokotlin.jar.tmp" 'META-INF/*.kotlin_module' >/dev/null
  mv "$OUT/android-all-nokotlin.jar.tmp" "$OUT/android-all-nokotlin.jar"
fi

# --- 4. Robolectric build-system config --------------------------------------
mkdir -p "$TEST_CLASSES/com/android/tools"
cat > "$TEST_CLASSES/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$MANIFEST
android_resource_apk=$OUT/resources.ap_
android_merged_assets=$APP_ASSETS
android_custom_package=$APP_PACKAGE
EOF
echo "android-resources: $(find "$GEN" -name R.java | wc -l) R classes, resource apk $OUT/resources.ap_"
