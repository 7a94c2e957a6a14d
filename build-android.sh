#!/bin/bash
# Called by exec-maven-plugin in generate-sources: $1=basedir $2=build dir $3=java.home
# Expects maven-dependency-plugin to have copied main AARs to $2/aars and test AARs to $2/test-aars.
set -euo pipefail
BASE="$1"; OUT="$2"; JHOME="$3"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
GEN="$OUT/generated-sources/r"
EXP="$OUT/aars-exploded"
rm -rf "$EXP" "$GEN"
mkdir -p "$OUT/classes" "$OUT/test-classes/com/android/tools" "$GEN" "$EXP" "$OUT/merged-assets" "$OUT/native"

# extract a jar's classes (not META-INF) into a directory; unzip exits 11 if nothing matched
xjar() { unzip -qo "$1" -x 'META-INF/*' -d "$2" || [ $? -eq 11 ]; }

res_args=(); pkgs=()
for aar in "$OUT"/aars/*.aar; do
  d="$EXP/$(basename "$aar" .aar)"
  unzip -qo "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && xjar "$d/classes.jar" "$OUT/classes"
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && xjar "$j" "$OUT/classes"; done
  [ -d "$d/res" ] && res_args+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
# test-only AARs (androidx.test:monitor etc. from Robolectric) -> test class path
for aar in "$OUT"/test-aars/*.aar; do
  [ -f "$aar" ] || continue
  d="$EXP/test-$(basename "$aar" .aar)"
  unzip -qo "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && xjar "$d/classes.jar" "$OUT/test-classes"
done

extra=$(printf "%s\n" "${pkgs[@]}" | sort -u | paste -sd: -)
set -x
aapt package -f -m --auto-add-overlay --no-crunch \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -S "$BASE/src/main/res" "${res_args[@]}" \
  -I "$FRAMEWORK" \
  -J "$GEN" \
  --extra-packages "$extra" \
  -F "$OUT/resources.ap_"
set +x

cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_merged_resources=$BASE/src/main/res
android_merged_assets=$OUT/merged-assets
android_resource_apk=$OUT/resources.ap_
android_custom_package=com.briledor.gardenphotoframe.sa1
PROPS

# host JNI library NativeImageProcessor (stand-in of the photo filters' native part)
gcc -shared -fPIC -O2 -I"$JHOME/include" -I"$JHOME/include/linux" \
  -o "$OUT/native/libNativeImageProcessor.so" "$BASE/stubs/native/NativeImageProcessor.c"
