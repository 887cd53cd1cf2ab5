#!/usr/bin/env python3
"""Build step run by Maven in generate-sources (see pom.xml).

1. Links src/main/java, less the files left out of the build, into target/kotlin-sources.
2. Unpacks each AAR's classes into target/classes (test AARs into target/test-classes) and copies
   its res/ into target/aar-res, rewritten into forms that Debian's aapt 1 reads.
3. Runs aapt once over the app's and the libraries' resources: R sources into
   target/generated-sources/r, resources into target/resources.ap_, and writes the
   test_config.properties through which Robolectric finds them.
"""
import os, re, shutil, subprocess, zipfile
from xml.dom import minidom

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(ROOT, "target")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
APP_PACKAGES = ["com.elmemex.weather", "com.elmemex.base", "com.elmemex.app"]
# Out of the build (README): an old map SDK's internals and the older weather page with its chain.
LEFT_OUT = ("com/huawei/hms/maps/", "com/elmemex/weather/ui/fragment/WeatherFragmentNew.kt",
            "com/elmemex/weather/presenter/", "com/elmemex/weather/net/")
# aapt gives the first -S directory priority: dependents before their dependencies.
ORDER = ["refresh-header-classics", "refresh-footer-classics", "refresh-drawable-paint", "refresh-layout-kernel",
         "immersionbar", "glide", "material", "appcompat", "appcompat-resources", "constraintlayout",
         "coordinatorlayout", "viewpager2", "recyclerview", "fragment", "activity", "transition", "drawerlayout",
         "cardview", "core"]


def link_sources():
    src = os.path.join(ROOT, "src/main/java")
    out = os.path.join(TARGET, "kotlin-sources")
    shutil.rmtree(out, ignore_errors=True)
    for d, _, files in os.walk(src):
        for f in files:
            rel = os.path.relpath(os.path.join(d, f), src).replace(os.sep, "/")
            if rel.startswith(LEFT_OUT):
                continue
            os.makedirs(os.path.join(out, os.path.dirname(rel)), exist_ok=True)
            os.symlink(os.path.join(d, f), os.path.join(out, rel))


def unpack_classes(aar, dest):
    with zipfile.ZipFile(aar) as z:
        for name in z.namelist():
            if name == "classes.jar" or (name.startswith("libs/") and name.endswith(".jar")):
                tmp = os.path.join(TARGET, "aar-tmp.jar")
                with open(tmp, "wb") as f:
                    f.write(z.read(name))
                with zipfile.ZipFile(tmp) as j:
                    for e in j.namelist():
                        if not e.endswith("/") and e != "META-INF/MANIFEST.MF":
                            j.extract(e, dest)
                os.remove(tmp)


def rewrite(path, text):
    if "/values" in path:
        text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
        text = re.sub(r'<dimen name="([^"]+)">([0-9.]+%)</dimen>',
                      r'<item name="\1" type="dimen" format="fraction">\2</item>', text)

        def styleable(m):
            return re.sub(r'<attr [^>]*name="android:[^>]*>', lambda a: re.sub(r'\s*format="[^"]*"', "", a.group(0)),
                          m.group(0))
        text = re.sub(r"<declare-styleable.*?</declare-styleable>", styleable, text, flags=re.S)
    if "/layout" in path:
        text = re.sub(r'"@id/', '"@+id/', text)
    return text


def split_inline(path, text, out):
    """Moves each inline <aapt:attr> into a resource file of its own and points its parent at it."""
    doc = minidom.parseString(text.encode("utf-8"))
    stem = os.path.splitext(os.path.basename(path))[0]
    for i, attr in enumerate(doc.getElementsByTagName("aapt:attr")):
        child = next(n for n in attr.childNodes if n.nodeType == n.ELEMENT_NODE)
        kind = {"vector": "drawable", "pathInterpolator": "interpolator"}.get(child.tagName, "animator")
        name = "%s__%d" % (stem, i)
        child.setAttribute("xmlns:android", "http://schemas.android.com/apk/res/android")
        dest = os.path.join(out, "res", kind, name + ".xml")
        os.makedirs(os.path.dirname(dest), exist_ok=True)
        with open(dest, "w", encoding="utf-8") as f:
            f.write('<?xml version="1.0" encoding="utf-8"?>\n' + child.toxml())
        attr.parentNode.setAttribute(attr.getAttribute("name"), "@%s/%s" % (kind, name))
        attr.parentNode.removeChild(attr)
    return doc.toxml()


def copy_res(aar, name):
    out = os.path.join(TARGET, "aar-res", name)
    package = None
    with zipfile.ZipFile(aar) as z:
        for e in z.namelist():
            if e == "AndroidManifest.xml":
                package = re.search(r'package="([^"]+)"', z.read(e).decode()).group(1)
            if not e.startswith("res/") or e.endswith("/"):
                continue
            dest = os.path.join(out, e)
            os.makedirs(os.path.dirname(dest), exist_ok=True)
            data = z.read(e)
            if e.endswith(".xml"):
                text = data.decode("utf-8")
                if "<aapt:attr" in text:
                    text = split_inline(e, text, out)
                data = rewrite(e, text).encode("utf-8")
            with open(dest, "wb") as f:
                f.write(data)
    res = os.path.join(out, "res")
    return (res if os.path.isdir(res) else None), package


def main():
    link_sources()
    shutil.rmtree(os.path.join(TARGET, "aar-res"), ignore_errors=True)
    main_dir, test_dir = os.path.join(TARGET, "aars/main"), os.path.join(TARGET, "aars/test")
    mains = sorted(os.listdir(main_dir)) if os.path.isdir(main_dir) else []
    libs = []
    for f in mains:
        aar = os.path.join(main_dir, f)
        name = f[:-4]
        unpack_classes(aar, os.path.join(TARGET, "classes"))
        res, package = copy_res(aar, name)
        if res:
            libs.append((name, res, package))
    for f in sorted(os.listdir(test_dir)) if os.path.isdir(test_dir) else []:
        if f not in mains:
            unpack_classes(os.path.join(test_dir, f), os.path.join(TARGET, "test-classes"))

    def rank(lib):
        base = re.sub(r"-[0-9][0-9.]*$", "", lib[0])
        return (ORDER.index(base) if base in ORDER else len(ORDER), base)
    libs.sort(key=rank)

    gen = os.path.join(TARGET, "generated-sources/r")
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    manifest = os.path.join(ROOT, "src/main/AndroidManifest.xml")
    apk = os.path.join(TARGET, "resources.ap_")
    packages = APP_PACKAGES + sorted({p for _, _, p in libs if p})
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors", "-M", manifest,
           "-I", FRAMEWORK, "-J", gen, "-F", apk, "-A", os.path.join(ROOT, "src/main/assets"),
           "-S", os.path.join(ROOT, "src/main/res")]
    for _, res, _ in libs:
        cmd += ["-S", res]
    cmd += ["--extra-packages", ":".join(packages)]
    subprocess.run(cmd, check=True)

    config = os.path.join(TARGET, "test-classes/com/android/tools/test_config.properties")
    os.makedirs(os.path.dirname(config), exist_ok=True)
    with open(config, "w") as f:
        f.write("android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.sr.cejuyiczclds\n"
                % (manifest, apk))


if __name__ == "__main__":
    main()
