#!/usr/bin/env bash
# Prepares the Android parts of the Maven build (run by exec-maven-plugin in generate-sources):
#  1. links every source under src/main/java that is not listed in build/outside-build.txt, and the
#     library stand-ins under stubs/lib, into target/build-src (both compilers read that folder);
#  2. unpacks the classes of each AAR (copied to target/aar by maven-dependency-plugin) into
#     target/aar-classes and target/classes;
#  3. runs Debian's aapt over src/main/res and every AAR's res: R classes and target/res/resources.ap_;
#  4. writes Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
ROOT=$(pwd)
T=$ROOT/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

# 1. sources
rm -rf "$T/build-src" "$T/glide-src"; mkdir -p "$T/build-src" "$T/glide-src"
mapfile -t OUT < <(grep -v '^\s*#' build/outside-build.txt | sed '/^\s*$/d')
is_out() {
  local p=$1 o
  for o in "${OUT[@]}"; do
    if [[ $o == */ ]]; then [[ $p == "$o"* ]] && return 0; else [[ $p == "$o" ]] && return 0; fi
  done
  return 1
}
link_tree() { # $1 = source root
  (cd "$1" && find . -type f \( -name '*.kt' -o -name '*.java' \) | sed 's|^\./||') | while read -r f; do
    if [[ $1 == src/main/java ]] && is_out "$f"; then continue; fi
    mkdir -p "$T/build-src/$(dirname "$f")"; ln -sf "$ROOT/$1/$f" "$T/build-src/$f"
  done
}
link_tree src/main/java
[ -d stubs/lib ] && link_tree stubs/lib
# the Glide module alone goes through kapt (Glide's annotation processor makes GlideApp/GlideRequests)
G=com/cytetra/mcpe/craftmaster/common/util/image/CustomGlideModule.kt
if [ -e "$T/build-src/$G" ]; then mkdir -p "$T/glide-src/$(dirname $G)"; ln -sf "$ROOT/src/main/java/$G" "$T/glide-src/$G"; fi

# 2. AAR classes and res
mkdir -p "$T/aar-classes" "$T/aar-res" "$T/classes"
PKGS=()
RES_ARGS=()
for aar in "$T"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  d="$T/aar-res/$name"
  if [ ! -f "$d/.done" ]; then
    rm -rf "$d"; mkdir -p "$d"; (cd "$d" && unzip -qo "$aar" 'classes.jar' 'libs/*' 'res/*' 'AndroidManifest.xml' 2>/dev/null || true)
    [ -f "$d/classes.jar" ] && (cd "$T/aar-classes" && unzip -qo "$d/classes.jar" -x 'META-INF/*' || true)
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && (cd "$T/aar-classes" && unzip -qo "$j" -x 'META-INF/*' || true); done
    # aapt reads the older syntax for ids
    # and no format on a framework attribute inside a styleable
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -E -e 's|<id name="([^"]*)"\s*/>|<item type="id" name="\1"/>|g' \
      -e 's|<attr format="[^"]*" name="(android:[^"]*)"|<attr name="\1"|g' -e 's|<dimen name="([^"]*)">[0-9.]+%</dimen>|<dimen name="\1">0dp</dimen>|g' {} + 2>/dev/null || true
    # aapt knows API 29: folders for later APIs are dropped (their base folders stay)
    find "$d/res" -maxdepth 1 -type d -regex '.*-v3[0-9].*' -exec rm -rf {} + 2>/dev/null || true
    # aapt reads an @id only after its @+id: let the layouts declare the ids they name
    find "$d/res" -path '*/layout*/*.xml' -exec sed -i -e 's|"@id/|"@+id/|g' {} + 2>/dev/null || true
    touch "$d/.done"
  fi
  # Kotlin finds a library's top-level functions (bundleOf, lifecycleScope, navOptions, ...) through its
  # META-INF/*.kotlin_module, so those files come along (each library names its own)
  if [ ! -f "$d/.kotlin_module" ]; then
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && (cd "$T/aar-classes" && unzip -qo "$j" 'META-INF/*.kotlin_module' 2>/dev/null || true); done
    touch "$d/.kotlin_module"
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
    pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | sed 's/package="//;s/"//')
    [ -n "$pkg" ] && PKGS+=("$pkg") && RES_ARGS+=(-S "$d/res")
  fi
done
cp -r "$T/aar-classes/." "$T/classes/"

# 3. aapt: a supplement package declares attributes newer than framework-res (API 29)
SUP=$T/supplement
if [ ! -f "$SUP/supplement.apk" ]; then
  mkdir -p "$SUP/res/values"
  echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$SUP/AndroidManifest.xml"
  cat > "$SUP/res/values/attrs.xml" <<'X'
<resources>
  <attr name="lStar" format="float"/>
  <public type="attr" name="lStar" id="0x0101064d"/>
</resources>
X
  aapt package -f -x -M "$SUP/AndroidManifest.xml" -S "$SUP/res" -I "$FRAMEWORK" -F "$SUP/supplement.apk" >/dev/null 2>&1
fi
mkdir -p "$T/generated-sources/r" "$T/res"; rm -f "$T/res/resources.ap_"
EXTRA=$(IFS=:; echo "${PKGS[*]}")
ASSETS=()
[ -d src/main/assets ] && ASSETS=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --non-constant-id -J "$T/generated-sources/r" -M src/main/AndroidManifest.xml \
  -S src/main/res "${RES_ARGS[@]}" "${ASSETS[@]}" -I "$FRAMEWORK" -I "$SUP/supplement.apk" \
  --extra-packages "$EXTRA" -F "$T/res/resources.ap_" 2>&1 | grep -v 'entry index is beyond type entryCount' || true
[ -f "$T/res/resources.ap_" ] || { echo "aapt failed"; exit 1; }

# 4. Robolectric's view of the compiled resources
mkdir -p "$T/classes/com/android/tools"
{
  echo "android_resource_apk=$T/res/resources.ap_"
  echo "android_merged_manifest=$ROOT/src/main/AndroidManifest.xml"
  if [ -d src/main/assets ]; then echo "android_merged_assets=$ROOT/src/main/assets"; fi
} > "$T/classes/com/android/tools/test_config.properties"
