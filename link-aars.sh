#!/usr/bin/env bash
# Run by Maven before compiling (pom.xml). Maven opens no AAR, so this unpacks each one that
# copy-dependencies put in target/aars, adds its classes to target/classes (the test-only androidx.test
# ones to target/test-classes), and links every AAR's resources with the app's through Debian's aapt,
# which writes R.java for the app and for each library package, and the resource APK Robolectric loads.
set -e
cd "$(dirname "$0")/target"
mkdir -p classes test-classes generated-sources/r
res=() packages=()
for aar in aars/*.aar; do
    dir=${aar%.aar}
    mkdir -p "$dir"
    (cd "$dir" && jar xf "../${aar#aars/}")
    case $aar in aars/androidx.test.*) out=test-classes ;; *) out=classes ;; esac
    (cd "$out" && jar xf "../$dir/classes.jar")
    if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -F resources.ap_
