#!/usr/bin/env bash
# Run by the pom at generate-sources: puts the AARs' classes on the class path, links the app's and
# the AARs' resources with Debian's aapt into R classes and a resource APK, and builds the native library.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/classes $t/generated-sources/r $t/native
res=() pkgs=()
for f in $t/aar/*.aar; do
    [ -d "${f%.aar}" ] || unzip -qo "$f" -d "${f%.aar}"
done
for aar in $t/aar/*/; do
    [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -d $t/classes
    if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
        grep -rl '<id name=' "$aar/res" | xargs -r sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' || true
        res+=(-S "$aar/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
    -A src/main/assets -F $t/resources.ap_ --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
if [ -d stubs/native ]; then
    jh=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(which javac)")")")}
    gcc -shared -fPIC -I"$jh/include" -I"$jh/include/linux" -o $t/native/libgplx-lib.so stubs/native/*.c
fi
