"""Stand-in for the outside recommender script that UserServiceImpl runs; not the real one.

Usage: python stubs/main.py N M id1..idN rating1..ratingM (the user's rated movies, then their ratings).
Item-based collaborative filtering: cosine similarity between movies over the viewers' ratings in
ratings.csv beside this file together with the user's own, then a predicted rating for every movie
the user has not rated: the similarity-weighted mean of the user's ratings, shrunk toward the mean
of all ratings where the similarity is weak. Prints the progress line and then the ten best movie
ids as a list, as the service reads them.
"""
import csv
import math
import os
import sys

n, m = int(sys.argv[1]), int(sys.argv[2])
user = dict(zip(map(int, sys.argv[3:3 + n]), map(float, sys.argv[3 + n:3 + n + m])))

columns = {}  # movie id -> {viewer: rating}
with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "ratings.csv")) as f:
    for row in csv.DictReader(f):
        columns.setdefault(int(row["movieId"]), {})[row["userId"]] = float(row["rating"])
for movie, rating in user.items():
    columns.setdefault(movie, {})[""] = rating  # the user is the viewer ""


def cosine(a, b):
    dot = sum(r * b[v] for v, r in a.items() if v in b)
    return dot / math.sqrt(sum(r * r for r in a.values()) * sum(r * r for r in b.values()))


mean = sum(sum(c.values()) for c in columns.values()) / sum(map(len, columns.values()))
scores = []
for movie, column in columns.items():
    if movie in user:
        continue
    weights = [(cosine(column, columns[rated]), rating) for rated, rating in user.items()]
    total = sum(w for w, _ in weights)
    predicted = (sum(w * r for w, r in weights) + mean) / (total + 1)
    scores.append((-predicted, -total, movie))
print("Done computing similarity matrix.")
print([movie for _, _, movie in sorted(scores)[:10]])
