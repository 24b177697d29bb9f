#!/usr/bin/env python3
"""Dependency lock: collects the whole graph of build/seed-pom.xml and writes build/deps-pom.xml,
a flat parent POM in which every artifact is a direct dependency with its real packaging and no
transitive walk (exclusions *:*). Run it again when the seed changes, and commit its output."""
import os, re, subprocess, sys

here = os.path.dirname(os.path.abspath(__file__))
repo = os.path.expanduser("~/.m2/repository")
listing = os.path.join(here, "..", "target", "collect.txt")
os.makedirs(os.path.dirname(listing), exist_ok=True)
subprocess.run(["mvn", "-B", "-q", "-f", os.path.join(here, "seed-pom.xml"),
                "org.apache.maven.plugins:maven-dependency-plugin:3.8.1:collect",
                "-DoutputFile=" + listing], check=True)

def vkey(v):
    return [int(p) if p.isdigit() else p for p in re.split(r"[.-]", v)]

def packaging(g, a, v):
    pom = os.path.join(repo, *g.split("."), a, v, f"{a}-{v}.pom")
    try:
        m = re.search(r"<packaging>\s*([^<\s]+)\s*</packaging>", open(pom, encoding="utf-8").read())
    except OSError:
        return "jar"
    p = m.group(1) if m else "jar"
    return "jar" if p == "bundle" else p

rank = {"compile": 0, "provided": 1, "runtime": 0, "test": 2}
found = {}
aars = set()  # listed as an AAR somewhere in the graph
versions = {}
for line in open(listing):
    parts = line.strip().split(":")
    if len(parts) < 5 or " " in parts[0]:
        continue
    g, a, t, v, scope = parts[0], parts[1], parts[2], parts[-2], parts[-1].split()[0]
    if t == "aar":
        aars.add((g, a))
    if scope == "runtime":
        scope = "compile"
    versions.setdefault((g, a), set()).add(v)
    old = found.get((g, a))
    if old is None or vkey(v) > vkey(old[0]) or (v == old[0] and rank[scope] < rank[old[1]]):
        found[(g, a)] = (v, scope if old is None or rank[scope] < rank[old[1]] else old[1])
    elif rank[scope] < rank[old[1]]:
        found[(g, a)] = (old[0], scope)

for (g, a), vs in sorted(versions.items()):
    if len(vs) > 1:
        print(f"mixed versions, took the newest: {g}:{a} {sorted(vs, key=vkey)}", file=sys.stderr)

rows = []
for (g, a), (v, scope) in sorted(found.items()):
    if any((g, a + s) in found for s in ("-android", "-jvm")):
        continue  # Kotlin-multiplatform root module: its -android or -jvm artifact is listed
    p = "aar" if (g, a) in aars else packaging(g, a, v)
    if p == "pom":
        continue
    rows.append(f"    <dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>"
                f"<type>{p}</type><scope>{scope}</scope>"
                "<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>")

with open(os.path.join(here, "deps-pom.xml"), "w") as f:
    f.write("""<?xml version="1.0" encoding="UTF-8"?>
<!-- Written by build/lock.py from build/seed-pom.xml: do not edit by hand. -->
<project xmlns="http://maven.apache.org/POM/4.0.0">
  <modelVersion>4.0.0</modelVersion>
  <groupId>si.privarex.securechat</groupId>
  <artifactId>deps</artifactId>
  <version>1</version>
  <packaging>pom</packaging>
  <dependencies>
""" + "\n".join(rows) + "\n  </dependencies>\n</project>\n")
print(f"{len(rows)} dependencies written to build/deps-pom.xml")
