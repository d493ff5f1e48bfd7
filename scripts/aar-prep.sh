#!/bin/sh
# Called by the pom in generate-sources. $1 = target dir, $2 = framework-res.apk
# Unzips the AARs, their classes into target/classes (test-only AARs into target/test-classes),
# merges AAR assets, runs aapt once over app + AAR res.
set -eu
T=$1; FW=$2
rm -rf "$T/merged-assets" "$T/generated-sources/r"
mkdir -p "$T/merged-assets" "$T/generated-sources/r" "$T/classes" "$T/test-classes"
jars() { # $1 = aar dir, $2 = destination
  for j in "$1"/classes.jar "$1"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$2"
  done; return 0
}
for kind in aars test-aars; do            # AARs copied there by maven-dependency-plugin
  for a in "$T/$kind"/*.aar; do
    [ -f "$a" ] || continue
    d="${a%.aar}"; rm -rf "$d"; mkdir -p "$d"; unzip -qo "$a" -d "$d"
  done
done
# resource dirs for API 30+ need a newer framework-res than API 29's: drop them
find "$T/aars" -path '*/res/*' -type d -name '*-v3[0-9]' -prune -exec rm -rf {} +
# aapt2-only syntax that Debian's aapt (v1) rejects
find "$T/aars" -path '*/res/values*' -name '*.xml' -exec sed -i \
  -e 's/<id name=/<item type="id" name=/g' \
  -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' \
  -e 's#<dimen name="\([^"]*\)">\([0-9.]*%\)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' {} +
# aapt2 <macro>s (material 1.7+): inline them, then drop the definitions
for v in "$T"/aars/*/res/values/values.xml; do
  grep -q '<macro ' "$v" || continue
  sed -n 's#.*<macro name="\([^"]*\)">\([^<]*\)</macro>.*#s|@macro/\1\\(["<]\\)|\2\\1|g#p' "$v" > "$T/macros.sed"
  sed -i '/<macro /d' "$v"
  find "${v%/values/values.xml}" -name '*.xml' -exec sed -i -f "$T/macros.sed" {} +
done
find "$T/aars" -path '*/res/*' ! -path '*/res/values*' -name '*.xml' -exec sed -i 's/"@id\//"@+id\//g' {} +
RES=""; PKGS=""
for d in "$T"/aars/*/; do d=${d%/}
  jars "$d" "$T/classes"
  [ -d "$d/assets" ] && cp -r "$d/assets/." "$T/merged-assets/"
  [ -d "$d/res" ] && RES="$RES -S $d/res"
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
  case "$pkg" in
    ""|androidx.cardview|androidx.fragment|androidx.recyclerview) ;;   # R committed in src/main/java
    *) [ -s "$d/R.txt" ] && PKGS="$PKGS:$pkg" ;;
  esac
done
[ -d src/main/assets ] && cp -r src/main/assets/. "$T/merged-assets/"   # the app's own assets (the tide data)
for d in "$T"/test-aars/*/; do d=${d%/}; [ -d "$d" ] && jars "$d" "$T/test-classes"; done
# Pin the ids of the committed library R classes (public.xml) so the resource table agrees with them.
# Not attr/anim: aapt v1 aborts unless attr is type 0x01 ("First type is not attr!"), the committed ones use 0x03/0x01.
mkdir -p "$T/pinned-res/values"
{ echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
  for r in src/main/java/androidx/cardview/R.java src/main/java/androidx/fragment/R.java src/main/java/androidx/recyclerview/R.java; do
    awk '/static final class [a-z]+ /{t=$5}
         /static final int [A-Za-z_0-9]+ = [0-9]+;/{v=$7; sub(";","",v); n=$5; if (v+0 >= 2130706432 && t!="attr" && t!="anim") {
           if (t=="style") gsub("_",".",n); printf "  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", t, n, v+0 }}' "$r"
  done | sort -u
  echo '</resources>'; } > "$T/pinned-res/values/public.xml"
# stub "android" package (id 0x01) with the few API 30+ framework attrs that API 29's framework-res lacks
aapt package -f -x -M framework-stub/AndroidManifest.xml -S framework-stub/res -F "$T/framework-stub.apk"
# first -S wins; later ones are overlays
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FW" -I "$T/framework-stub.apk" \
  -S "$T/pinned-res" -S src/main/res $RES -A "$T/merged-assets" --extra-packages "${PKGS#:}" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_" 2> "$T/aapt.log" || { cat "$T/aapt.log"; exit 1; }
